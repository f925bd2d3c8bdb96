/*
 * Holds a game's image resource id and its name, both fixed when constructed and read back only
 * through getters.
 */
package com.dorvafen.www.dorvafen.home.recommend;

public class RecommendGameItem {
    private int gameImg;

    private String gameName;


    public RecommendGameItem(int imgId, String gameName){
        this.gameImg =imgId;
        this.gameName =gameName;
    }

    public int getGameImg() {
        return gameImg;
    }

    public String getGameName() {
        return gameName;
    }
}
