/*
 * Carries the fields of one trend entry: integer resource ids for the avatar, photo and sex icon,
 * and text for everything else. Every value is set once in the constructor and read through
 * getters, and there are no setters.
 */
package com.dorvafen.www.dorvafen.home.trend;

public class GodTrendItem  {

    private int avatarImg;
    private String name;
    private String age;
    private String level;
    private String content;
    private int photo;
    private String prize;
    private String position;
    private String gameName;
    private String sexBg;
    private int sexIcon;

    /**
     * The arguments come in a different order from the field declarations: avatar first, position
     * last, and sexBg and sexIcon right after age. Several neighbouring parameters are Strings, so
     * swapping two of them still compiles.
     */
    public GodTrendItem(int avatarImg,String name,String age,String sexBg,int sexIcon,String gameName,String prize,String level,String content,int photo,String position){
        this.photo = photo;
        this.name = name;
        this.avatarImg = avatarImg;
        this.prize=prize;
        this.age=age;
        this.level =level;
        this.content = content;
        this.position = position;
        this.gameName = gameName;
        this.sexBg = sexBg;
        this.sexIcon = sexIcon;
    }

    public String getPrize() {
        return prize;
    }

    public int getPhoto() {
        return photo;
    }

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getAge() {
        return age;
    }

    public String getContent() {
        return content;
    }

    public int getAvatarImg() {
        return avatarImg;
    }

    public String getPosition() {
        return position;
    }

    public String getGameName() {
        return gameName;
    }

    public String getSexBg() {
        return sexBg;
    }

    public int getSexIcon() {
        return sexIcon;
    }
}
