package unnamed;

import javax.microedition.lcdui.*;
import javax.microedition.midlet.MIDlet;

final class BattleData {

    static int mode;

    static int nextState;

    static int returnMode;

    static int playTicks;

    static int messageTick;

    static int gameState;

    static int playState;

    static int playType;

    static int pending;

    static int resultCode;

    static int lastSide;

    static boolean forceExit;

    static boolean secondHalf;

    static boolean requestRestart;

    static boolean noResult;

    static boolean fumbled;

    static boolean inPlay;

    static boolean ballDead;

    static boolean defending;

    static boolean kickerFlag;

    static boolean pendingFlag;

    static boolean pendingReset;

    static boolean quickFlag;

    static boolean waitingKick;

    static int countdown;

    static int pauseTicks;

    static int timeLeft;

    static PlayerInfo[] offensePlays;

    static PlayerInfo[] defensePlays;

    static PlayerInfo[] teamSlots;

    static PlayerInfo lead;

    static int[][] offenseGroups;

    static int[][] defenseGroups;

    static int[][] specialOffenseGroups;

    static int[][] specialDefenseGroups;

    static int[][] defenseOdds;

    static int[] defenseIds;

    static int[] homeWeights;

    static int[] awayWeights;

    static int offenseCount;

    static int defenseCount;

    static int[][] frontRoutes;

    static int[][] backRoutes;

    static Font textFont;

    static PlayerEntity[] players;

    static PlayerEntity kicker;

    static int[] assignedSlots;

    static int[] scoreDelta;

    static int ballCarrier;

    static int ballOwner;

    static int ballSpot;

    static int offenseSide;

    static int side;

    static int blockerIdx;

    static int defenderIdx;

    static int kickerIdx;

    static int passerIdx;

    static int primaryIdx;

    static int receiverIdx;

    static int tacklerIdx;

    static int targetPlayer;

    static int downDistance;

    static int downIdx;

    static int lineB;

    static int lineC;

    static int markLine;

    static int moveA;

    static int moveB;

    static int yardLine;

    static int yardMark;

    static int fieldStart;

    static int runEnd;

    static void init() {
    }

    static int random(int a0, int a1) { return 0;
    }

    static int nextInt() { return 0;
    }

    static boolean chooseAlternate() { return false;
    }

    static boolean coinToss() { return false;
    }

    static int offenseIndexOf(int a0) { return 0;
    }

    static int defenseIndexOf(int a0) { return 0;
    }

    static int pickPlay(PlayerInfo a0, PlayerInfo a1) { return 0;
    }

    static PlayerEntity activePlayer() { return null;
    }

    static PlayerEntity getReceiver() { return null;
    }

    static boolean isActive() { return false;
    }

    static boolean isInPlay() { return false;
    }

    static boolean isKickOff() { return false;
    }

    static boolean hasBall() { return false;
    }

    static boolean canPunt() { return false;
    }

    static int scale() { return 0;
    }

    static void applySpeed(int a0) {
    }

    static void applyRunSpeed(int a0) {
    }

    static void resetRunSpeed() {
    }

    static void assign(byte a0, PlayerEntity a1) {
    }

    static void setPlay(byte a0, int a1, int a2) {
    }

    static void setTarget(int a0, int a1, int a2) {
    }

    static void setRange(int a0, int a1) {
    }

    static void setPlaySlot(int a0) {
    }

    static void setFormation(int a0) {
    }

    static void setPlayFlag(boolean a0) {
    }

    static void setTimerFlag(boolean a0) {
    }

    static void setSide(int a0) {
    }

    static void setDown(int a0) {
    }

    static void setLine(int a0) {
    }

    static void rotate(int a0) {
    }

    static void prepareTurn() {
    }

    static void setupField() {
    }

    static void clearSlot() {
    }

    static void clearAll() {
    }

    static void stopPlay() {
    }

    static void cancelReset() {
    }

    static void resetFormation() {
    }

    static void resetBall() {
    }

    static void resetBoard() {
    }

    static void resetDrive() {
    }

    static void resetTurn() {
    }

    static void placeBall() {
    }

    static void updateBall() {
    }

    static void tickFrame() {
    }

    static void nextHalf() {
    }

    static void endGame() {
    }

    static void freeResources() {
    }
}
