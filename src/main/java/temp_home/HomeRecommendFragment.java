// TEMP placeholder (compile only) until the recommend branch lands; the lead drops this commit.
package com.dorvafen.www.dorvafen.home.recommend;

public class HomeRecommendFragment extends android.support.v4.app.Fragment {
}
