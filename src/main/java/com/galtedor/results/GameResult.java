/*
 * Holds one past draw for the history list: the time of the bet and the winning number, both kept
 * as the raw strings read from the server response.
 */
package com.galtedor.results;

public class GameResult {
    private String betTime, winNumber;

    public GameResult(String betTime, String winNumber){
        this.betTime=betTime;
        this.winNumber=winNumber;
    }

    public String getBetTime() {
        return betTime;
    }

    public void setBetTime(String betTime) {
        this.betTime = betTime;
    }

    public String getWinNumber() {
        return winNumber;
    }

    public void setWinNumber(String winNumber) {
        this.winNumber = winNumber;
    }
}
