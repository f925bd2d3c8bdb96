/*
 * Immutable list-row value holding an image resource id, an order id string, a game name, a state
 * code with its text, and a payment text. Every field is set once in the constructor and read
 * through getters.
 */
package com.dorvafen.www.dorvafen.ucenter.orders;

public class OrderItem {
    private String id;
    private String gameName;
    private String pay;
    private int imgId;
    private int state;
    private String stateText;
    /**
     * Parameters come in the order image, order id, game, state, state text, pay, so pay is last
     * even though it is declared earlier.
     */
    public OrderItem(int imgId, String orderid, String gameName, int state, String stateText, String pay) {
        this.imgId = imgId;
        this.id = orderid;
        this.gameName = gameName;
        this.state = state;
        this.pay = pay;
        this.stateText = stateText;
    }

    public int getImgId() {
        return imgId;
    }

    public String getId() {
        return id;
    }

    public String getGameName() {
        return gameName;
    }

    public String getPay() {
        return pay;
    }

    public int getState() {
        return state;
    }

    public String getStateText() {
        return stateText;
    }
}
