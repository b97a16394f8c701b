/*
 * Holds one game's summary for the main grid: id, image address, name, latest number, draw time
 * and next draw time, all as strings fixed at construction.
 */
package com.galtedor.results;

public class MainResult {
    private String gameId, gameImage, gameName, gameNumber, gameNextTime, gameTime;

    /**
     * Argument order differs from the field declaration: gameTime comes before gameNextTime, so
     * callers must pass the current time fifth and the next time sixth.
     */
    public MainResult(String gameId, String gameImage, String gameName, String gameNumber, String gameTime, String gameNextTime){
        this.gameId=gameId;
        this.gameImage=gameImage;
        this.gameName=gameName;
        this.gameNumber=gameNumber;
        this.gameTime=gameTime;
        this.gameNextTime=gameNextTime;
    }

    public String getGameId(){
        return gameId;
    }

    public String getGameImage() {
        return gameImage;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameNumber() {
        return gameNumber;
    }

    public String getGameTime() {
        return gameTime;
    }

    public String getGameNextTime() {
        return gameNextTime;
    }
}
