// TEMP placeholder (compile only): owned by another area; the lead drops this commit.
package com.youth.banner;
public class Transformer { public static Class<?> Default = Object.class; }
