package com.beltador.sdk;

/**
 * The player's details as the game reports them; the type tells a first report from an update.
 */
public class GameUserInfo {
    private String type;

    public GameUserInfo(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
