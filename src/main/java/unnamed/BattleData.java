package unnamed;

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

    static boolean pickingReceiver;

    static int countdown;

    static int pauseTicks;

    static int timeLeft;

    static PlayerInfo[] offensePlays;

    static PlayerInfo[] defensePlays;

    static PlayerInfo[] teamSlots = new PlayerInfo[2];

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

    static PlayerEntity[] players = new PlayerEntity[22];

    static {
        for (int k = 0; k < 22; k++) {
            players[k] = new PlayerEntity(k);
        }
    }

    static PlayerEntity kicker;

    static int[] assignedSlots = new int[11];

    static int[] scoreDelta = new int[2];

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

    static int nextGameType;

    static int downIdx;

    static int deadZ;

    static int deadX;

    static int markLine;

    static int moveA = -1;

    static int moveB;

    static int yardLine;

    static int yardMark;

    static int fieldStart;

    static int runEnd;

    private static final java.util.Random rnd = new java.util.Random();

    /** A new game's coin toss is due at the next resetBoard (the first game's too). */
    private static boolean tossDue = true;

    /** playTicks of the state the in-game menu interrupted. */
    private static int savedTicks;

    /** Builds the play tables once and the board's fixed tables, then restarts the turn flow at play-calling. */
    static void init() {
        if (offensePlays == null) {
            Table.build();
        }
        defenseOdds = new int[4][];
        for (int g = 0; g < 4; g++) {
            defenseOdds[g] = new int[defenseGroups[g].length];
        }
        for (int p = 0; p < 6; p++) {
            BoardScreen.tableSizes[p] = 7;
            BoardScreen.tableOffsets[p] = 56 * p;
        }
        byte[] arrows = { -3, 3, 3, 3, -3, 0, 0, 3, -3, -3, -3, 3, -3, 0, 0, -3, -3, -3, 3, -3, 3, 0, 0, -3, 3, -3, 3, 3, 3, 0, 0, 3 };
        for (int d = 0; d < 32; d++) {
            BoardScreen.arrowheadOffsets[d >> 2][d & 3] = arrows[d];
        }
        if (BoardScreen.cornerOffsets == null) {
            BoardScreen.cornerOffsets = new int[8];
        }
        textFont = GameMenu.fonts[0];
        if (tossDue) {
            resetBoard();
        }
        mode = nextState = 1;
        playTicks = 0;
    }

    /** Uniform in lo..hi inclusive; lo when hi <= lo. */
    static int random(int lo, int hi) {
        return hi <= lo ? lo : lo + nextInt() % (hi - lo + 1);
    }

    static int nextInt() {
        return rnd.nextInt() >>> 1;
    }

    /** The CPU's return team expects an onside kick when the user trails late in the game. */
    static boolean chooseAlternate() {
        return Layout.stage > 2 && Layout.clock < 120000 && Layout.scores[0] < Layout.scores[1];
    }

    static boolean coinToss() {
        return (rnd.nextInt() & 1) == 0;
    }

    static int offenseIndexOf(int id) {
        return indexOf(offensePlays, id);
    }

    static int defenseIndexOf(int id) {
        return indexOf(defensePlays, id);
    }

    private static int indexOf(PlayerInfo[] plays, int id) {
        for (int i = 0; i < plays.length; i++) {
            if (plays[i].id == id) {
                return i;
            }
        }
        return 0;
    }

    /** The user-controlled player (-1 none); the point aim() chose; play time since the snap (ms). */
    static int active = -1, aimX, aimZ, playMs;

    /** The play is live (until the dead-ball delay ends); the clock runs between plays. */
    private static boolean live, clockRunning, snapped, kicked, loose, good, gainedInEZ;

    private static int runSpeed = 100, deadTicks, holdAt, kickAt, runnerIdx, returner, kickX, kickZ;

    /** Pre-snap offender (-1 none) and his jump; the user's punt zone (x range, z range). */
    private static int offender = -1, jumpTicks, jumpX, jumpZ, rangeCount, rangeX0, rangeX1, rangeZ0, rangeZ1;

    /** Lines both teams up for the play (first = the play of Layout.side) and hands the snapper the ball; bit 0 = a pass play. */
    static int pickPlay(PlayerInfo first, PlayerInfo second) {
        lead = first;
        int s = Layout.side, L = yardLine, cx = Layout.centerX;
        for (int k = 0; k < 22; k++) {
            boolean own = k / 11 == s;
            PlayerInfo play = own ? first : second;
            Slot slot = play.players[k % 11];
            int z = !own ? L - 288 * slot.y : gameState == 1 ? L - 2880 - 288 * slot.y : L + 288 * slot.y;
            players[k].setup(cx + 288 * slot.x, z, slot, play.layout == 0 ? frontRoutes[slot.route] : backRoutes[slot.route], play.layout == 0 ? attack(k / 11) : 0);
        }
        int o = offenseSide * 11;
        runnerIdx = returner = ballOwner = -1;
        for (int k = o; k < o + 11; k++) {
            if (players[k].runner && (first.flags & 16) == 0) {
                runnerIdx = k;
            }
        }
        if (gameState == 1) {
            PlayerEntity p = players[o];
            kickX = p.pathLen > 0 ? p.path[0] - p.position.x : 0;
            kickZ = p.pathLen > 0 ? p.path[1] - p.position.z : -288 * second.distance;
            p.pathLen = 0;
            p.add(cx, L);
            returner = s * 11;
            active = 0;
            players[0].lockedFlag = true;
            pendingFlag = s == 0;
        } else {
            ballOwner = nearest(o, cx, L, o);
            if ((first.flags & 2) != 0) {
                returner = 11 - o;
                for (int k = 11 - o; k < 22 - o; k++) {
                    if (players[k].position.z < players[returner].position.z) {
                        returner = k;
                    }
                }
            }
            if (gameState == 3 && s == 0 && Layout.hasFlag(8192) && random(1, 100) <= 2) {
                offender = 11 + random(0, 2);
                setTarget(8, players[offender].position.x, L);
            }
        }
        Controls.ballTarget = ballOwner;
        countdown = 8;
        live = true;
        return (first.flags & 16) != 0 ? 1 : 0;
    }

    /** z direction team g attacks: -1 for the team that put the ball in play. */
    static int attack(int g) {
        return g == offenseSide ? -1 : 1;
    }

    /** The player of team 0 (from = 0) or 1 (from = 11) nearest (x, z), other than skip; -1 if none stands. */
    static int nearest(int from, int x, int z, int skip) {
        int best = -1, bd = 0;
        for (int k = from; k < from + 11; k++) {
            int d = players[k].position.dist2(x, z);
            if (k != skip && players[k].state != 2 && (best < 0 || d < bd)) {
                best = k;
                bd = d;
            }
        }
        return best;
    }

    /** The standing player nearest (x, z): of team from, unless one of the other team is nearer. */
    private static int closest(int from, int x, int z) {
        int k = nearest(from, x, z, -1), j = nearest(11 - from, x, z, -1);
        return j >= 0 && players[j].position.dist2(x, z) < players[k].position.dist2(x, z) ? j : k;
    }

    /** Where the computer sends player p: sets aimX/aimZ and returns the opponent he blocks, 22 for a point, -1 to stand. */
    static int aim(PlayerEntity p) {
        int i = p.slotIndex, c = ballCarrier, h = ballOwner, k = Controls.ballState;
        Point3 q = p.position;
        if (i == h && i == c) {
            int a = attack(p.group), o = -1, bd = 2073600;
            for (int j = 11 - p.group * 11; j < 22 - p.group * 11; j++) {
                int d = p.distanceTo(j);
                if ((players[j].position.z - q.z) * a > 0 && d < bd) {
                    o = j;
                    bd = d;
                }
            }
            aimZ = q.z + a * 2880;
            aimX = Math.max(-7392, Math.min(7392, o < 0 ? q.x : q.x + (players[o].position.x > q.x ? -2880 : 2880)));
            return 22;
        }
        if (i == h && c < 0 && runnerIdx >= 0) {
            return to(players[runnerIdx].position.x, players[runnerIdx].position.z);
        }
        if ((Controls.flightMs > 0 || loose) && (k == 2 || k == 128) && to(Controls.toX, Controls.toZ) > 0
                && (i == Controls.ballTarget || p.group == offenseSide ^ k == 2 || k == 128 && near(q, 2880))) {
            return 22;
        }
        int t = p.group == Layout.side ? assignedSlots[i % 11] : -1;
        if (t >= 0 && !((p.runner || p.receiver >= 0) && c < 0)) {
            if (t == c || t == h) {
                return to(players[t].position.x, players[t].position.z);
            }
            to(players[t].position.x, players[t].position.z);
            return t;
        }
        if (p.agent.escorting()) {
            return to(p.agent.escortX, p.agent.escortZ);
        }
        if (c >= 0 && players[c].group != p.group) {
            int ms = Math.min(1000, (int) Math.sqrt(p.distanceTo(c)) * 1000 / 2016);
            return to(players[c].position.x + players[c].vx * ms / 1000, players[c].position.z + players[c].vz * ms / 1000);
        }
        if (p.pathIdx < p.pathLen) {
            to(p.path[p.pathIdx], p.path[p.pathIdx + 1]);
            if (near(q, 144)) {
                p.pathIdx += 2;
            }
            return 22;
        }
        if (p.after == 2 && h >= 0 && players[h].group != p.group) {
            return to(players[h].position.x, players[h].position.z);
        }
        if (c >= 0 && c != i) {
            return to(players[c].position.x, players[c].position.z + 864 * attack(p.group));
        }
        return -1;
    }

    private static int to(int x, int z) {
        aimX = x;
        aimZ = z;
        return 22;
    }

    /** True if q lies within r of the aim point. */
    private static boolean near(Point3 q, int r) {
        return q.dist2(aimX, aimZ) <= r * r;
    }

    /** Blocker p takes on opponent o for 1500 ms, if both are free. */
    static boolean engage(PlayerEntity p, PlayerEntity o) {
        if (o.status != 0 || o.state == 2 || p.cool > playMs || o.cool > playMs) {
            return false;
        }
        p.status = o.status = 2;
        p.targetSlot = o.slotIndex;
        o.targetSlot = p.slotIndex;
        p.until = o.until = playMs + 1500;
        p.agent.leave();
        o.agent.leave();
        return true;
    }

    /** A blocker of the team with the ball takes on a free opponent within a yard of him. */
    static boolean blocks(PlayerEntity p) {
        int h = ballOwner >= 0 ? ballOwner : ballCarrier, g = p.group;
        if (g != (h >= 0 ? players[h].group : Layout.side) || p.slotIndex == h || (p.runner || p.receiver >= 0) && ballCarrier < 0) {
            return false;
        }
        for (int k = 11 - g * 11; k < 22 - g * 11; k++) {
            if (k != h && p.distanceTo(k) <= 82944 && engage(p, players[k])) {
                return true;
            }
        }
        return false;
    }

    /** A user action key (4112, 131072, 128, 262144) for player p: throw, kick, special move or dive. */
    static void act(PlayerEntity p, int keys) {
        int i = p.slotIndex;
        if (i == ballOwner && ballCarrier < 0 && Controls.ballState == 0 && !ballDead && countdown == 0) {
            if ((lead.flags & 14) != 0 && gameState != 1) {
                if (keys == 4112) {
                    kick();
                }
            } else if ((lead.flags & 16) != 0) {
                int r = keys == 4112 ? 0 : keys == 131072 ? 1 : keys == 128 ? 2 : 3;
                for (int k = offenseSide * 11; k < offenseSide * 11 + 11; k++) {
                    if (players[k].receiver == r) {
                        throwTo(k);
                        return;
                    }
                }
            }
        } else if (keys == 4112 && p.state == 1 && isInPlay()) {
            p.state = 4;
            pendingReset = true;
            pauseTicks = i == ballCarrier ? 600 : 500;
        }
    }

    static PlayerEntity activePlayer() {
        return players[active];
    }

    static PlayerEntity getReceiver() {
        return players[ballCarrier >= 0 ? ballCarrier : receiverIdx];
    }

    static boolean isActive() {
        return active >= 0;
    }

    static boolean isInPlay() {
        return mode == 4 && live;
    }

    static boolean isKickOff() {
        return moveA < 0;
    }

    static boolean hasBall() {
        return ballOwner >= 0;
    }

    static boolean canPunt() {
        return downIdx > 3;
    }

    static int scale() {
        return side == offenseSide ? 1 : -1;
    }

    /** Runs the game clock and, in a live play, moves the ball in flight and the players by delta ms (scaled by the run speed). */
    static void applySpeed(int delta) {
        int c = Layout.clock;
        if (isInPlay() && countdown == 0 && !ballDead && gameState != 2) {
            c -= delta * 10;
        } else if ((mode == 2 || mode == 3) && clockRunning) {
            c -= delta;
        }
        c = Math.max(c, 0);
        if ((Layout.stage == 1 || Layout.stage == 3) && Layout.clock > 120000 && c <= 120000) {
            requestRestart = true;
        }
        Layout.clock = c;
        if (isInPlay() && !ballDead) {
            int ms = delta * runSpeed / 100;
            playMs += ms;
            if (Controls.flightMs > 0) {
                Controls.fly(ms);
            }
            for (int k = 0; k < 22; k++) {
                PlayerEntity p = players[k];
                if (p.status == 2 && playMs >= p.until) {
                    int t = p.targetSlot;
                    p.release();
                    p.cool = playMs + 300;
                    if (t >= 0) {
                        players[t].cool = p.cool;
                    }
                }
                p.step(ms);
            }
        }
        placeActors();
    }

    private static void placeActors() {
        for (int k = 0; k < 22; k++) {
            players[k].place();
        }
        Controls.place();
    }

    static void applyRunSpeed(int pct) {
        runSpeed = pct;
    }

    static void resetRunSpeed() {
        runSpeed = 100;
    }

    /** Marks p as the pre-snap offender (kind 2 offside, 3 encroachment): the snap then ends in code 10. */
    static void assign(byte kind, PlayerEntity p) {
        offender = p.slotIndex;
    }

    /** Clears any pre-snap offender. */
    static void setPlay(byte kind, int a, int b) {
        offender = -1;
    }

    /** The offender jumps to (x, z) over ticks frames. */
    static void setTarget(int ticks, int x, int z) {
        jumpTicks = ticks;
        jumpX = x;
        jumpZ = z;
    }

    /** First call: the x range, second call: the z range of the user's punt. */
    static void setRange(int lo, int hi) {
        if (rangeCount++ == 0) {
            rangeX0 = lo;
            rangeX1 = hi;
        } else {
            rangeZ0 = lo;
            rangeZ1 = hi;
        }
    }

    static void setBallOwner(int i) {
        ballOwner = i;
        Controls.ballTarget = i;
        if (i >= 0) {
            Controls.ballState = 0;
        }
    }

    /** The user takes player k of his team (-1 none). */
    static void setActive(int k) {
        clearSlot();
        active = k;
        if (k >= 0) {
            players[k].agent.controlMode = 1;
            players[k].lockedFlag = false;
        }
    }

    static void setTossDue(boolean on) {
        tossDue = on;
    }

    static void setPickingReceiver(boolean on) {
        pickingReceiver = on;
    }

    static void setSide(int s) {
        side = Layout.side = s;
    }

    static void setDown(int d) {
        downIdx = Layout.level = d;
    }

    static void setLine(int z) {
        yardLine = z;
        yardMark = 0;
    }

    /** Spots the next snap at z (in the frame of the team that will snap). */
    static void rotate(int z) {
        yardLine = z;
    }

    /** Publishes this turn's spot to Layout and stops everyone. */
    static void prepareTurn() {
        Layout.scrollPos = yardLine;
        Layout.lineToGain = yardMark;
        Layout.centerX = Math.max(-888, Math.min(888, moveB));
        for (int k = 0; k < 22; k++) {
            players[k].vx = players[k].vz = 0;
            players[k].dir = -1;
        }
        clearAssigned();
    }

    private static void clearAssigned() {
        for (int k = 0; k < 11; k++) {
            assignedSlots[k] = -1;
        }
    }

    /** Both teams stand in a huddle 7 yards off the ball, the ball on the spot. */
    static void setupField() {
        for (int k = 0; k < 22; k++) {
            players[k].setup(Layout.centerX + (k % 11 - 5) * 432, yardLine + (k / 11 == offenseSide ? 2016 : -2016), null, null, 0);
        }
        placeActors();
    }

    /** Nobody is user-controlled. */
    static void clearSlot() {
        active = -1;
        for (int k = 0; k < 22; k++) {
            players[k].agent.controlMode = 0;
        }
        pendingFlag = false;
    }

    static void clearAll() {
        for (int k = 0; k < 22; k++) {
            players[k].release();
            players[k].agent.escortTick = -9;
        }
        clearAssigned();
    }

    static void stopPlay() {
        for (int k = 0; k < 22; k++) {
            players[k].vx = players[k].vz = 0;
            players[k].dir = -1;
        }
        runSpeed = 100;
        clockRunning = false;
    }

    static void cancelReset() {
        pendingReset = false;
        pauseTicks = 0;
        if (active >= 0 && players[active].state == 4) {
            players[active].state = 1;
        }
    }

    /** Everyone stands up where he is, with no route, escort or opponent. */
    static void resetFormation() {
        for (int k = 0; k < 22; k++) {
            PlayerEntity p = players[k];
            p.release();
            p.state = 1;
            p.pathLen = p.pathIdx = p.after = 0;
            p.agent.escortTick = -9;
            p.dir = -1;
        }
    }

    /** The next play is a kick or a try: the ball goes to the middle and nobody holds it. */
    static void resetBall() {
        moveB = 0;
        ballOwner = ballCarrier = -1;
    }

    /** A new game: clears the engine's per-game state and, when due, tosses for the opening kickoff. */
    static void resetBoard() {
        moveA = -1;
        resetDrive();
        lastSide = 0;
        requestRestart = forceExit = secondHalf = false;
        if (tossDue) {
            int r = coinToss() ? 0 : 1;
            Layout.kickoffSide = r;
            setSide(r);
            Layout.gameType = 1;
            setDown(0);
            setLine(5760);
            resetBall();
            tossDue = false;
        }
        PlayScreen.showResults = PlayScreen.resultsShown = PlayScreen.rematchOffered = false;
        nextState = 1;
    }

    /** Clears every per-play field before the play is picked (state 3). */
    static void resetDrive() {
        ballOwner = ballCarrier = passerIdx = primaryIdx = receiverIdx = tacklerIdx = defenderIdx = blockerIdx = kickerIdx = targetPlayer = offender = active = -1;
        kicker = null;
        playState = playType = pauseTicks = timeLeft = pending = rangeCount = jumpTicks = playMs = scoreDelta[0] = scoreDelta[1] = 0;
        inPlay = fumbled = ballDead = noResult = defending = pendingReset = pendingFlag = pickingReceiver = quickFlag = false;
        live = snapped = kicked = loose = false;
        kickAt = -1;
        clearAssigned();
        downIdx = Layout.level;
        nextGameType = Layout.gameType;
        moveB = deadX = Layout.centerX;
        deadZ = markLine = runEnd = fieldStart = yardLine;
        side = Layout.side;
    }

    /** Commits the finished play to Layout (state 6): side, kind of the next play, down, points. */
    static void resetTurn() {
        Layout.side = side;
        Layout.gameType = nextGameType;
        Layout.level = downIdx;
        Layout.scores[0] += scoreDelta[0];
        Layout.scores[1] += scoreDelta[1];
        if (gameState == 1) {
            moveA = -1;
        }
        clockRunning = playState == 1 && playType == 0 && gameState == 3;
    }

    /** First and ten, or goal to go. */
    static void placeBall() {
        yardMark = Math.max(yardLine - 2880, -14400);
    }

    /** The live play (state 4): snap, kicks, handoff, throws, catches, tackles, boundaries, the dead-ball delay. */
    static void updateBall() {
        if (isInPlay()) {
            play();
        }
        placeActors();
    }

    private static void play() {
        if (ballDead) {
            live = --deadTicks > 0;
            return;
        }
        if (offender >= 0 && jumpTicks > 0) {
            Point3 q = players[offender].position;
            q.x += (jumpX - q.x) / jumpTicks;
            q.z += (jumpZ - q.z) / jumpTicks--;
        }
        if (countdown > 0) {
            return;
        }
        if (!snapped) {
            snapped = true;
            if (offender >= 0) {
                end(10, yardLine, Layout.centerX);
                return;
            }
            if (ballOwner == Layout.side * 11 && gameState != 1) {
                receive(ballOwner);
            }
        }
        if (Controls.ballState == 8 && Controls.flightMs == 0) {
            Point3 q = players[Controls.ballTarget].position;
            ballOwner = -1;
            Controls.launch(8, Controls.ballTarget, q.x, q.z, 400, 0);
        }
        if (Controls.flightMs > 0 && Controls.flightT >= Controls.flightMs) {
            Controls.flightMs = 0;
            land();
        }
        if (loose) {
            int k = closest(0, Controls.toX, Controls.toZ);
            if (dist(k) <= 331776) {
                loose = false;
                field(k);
            }
        }
        if (ballDead) {
            return;
        }
        int h = ballOwner;
        PlayerEntity p = h >= 0 ? players[h] : null;
        int o = offenseSide * 11, d = 11 - o;
        if (gameState == 1 && !kicked) {
            if (players[o].position.dist2(Layout.centerX, yardLine) <= 82944) {
                kick();
            }
        } else if (p != null && ballCarrier < 0) {
            int f = lead.flags;
            if ((f & 14) != 0) {
                if (kickAt >= 0 && playMs >= kickAt) {
                    kick();
                }
            } else if (runnerIdx >= 0) {
                if (p.distanceTo(runnerIdx) <= 82944 || playMs >= holdAt + 700) {
                    carry(runnerIdx);
                }
            } else if (p.position.z < yardLine) {
                carry(h);
            } else {
                int e = players[nearest(d, p.position.x, p.position.z, -1)].distanceTo(h);
                quickFlag = e <= 746496;
                if (p.agent.controlMode == 0 && (playMs >= holdAt + 1800 || e <= 331776)) {
                    int best = -1, bd = -1;
                    for (int k = o; k < o + 11; k++) {
                        e = players[nearest(d, players[k].position.x, players[k].position.z, -1)].distanceTo(k);
                        if (players[k].receiver >= 0 && e > bd) {
                            best = k;
                            bd = e;
                        }
                    }
                    if (best >= 0) {
                        throwTo(best);
                    } else {
                        carry(h);
                    }
                }
            }
        }
        if (ballOwner >= 0 && (ballCarrier < 0 || ballCarrier == ballOwner)) {
            contacts(players[ballOwner]);
        }
        defending = ballOwner >= 0 && players[ballOwner].group != Layout.side;
    }

    /** Squared distance of player k to the ball's landing point. */
    private static int dist(int k) {
        return players[k].position.dist2(Controls.toX, Controls.toZ);
    }

    /** The snap reaches player i: he runs, hands off, drops back to pass or kicks. */
    private static void receive(int i) {
        PlayerEntity p = players[i];
        setBallOwner(i);
        holdAt = playMs;
        if ((lead.flags & 14) != 0) {
            kickAt = playMs + 600;
        } else if ((lead.flags & 16) != 0) {
            p.pathLen = p.pathIdx = 0;
            p.add(p.position.x, p.position.z + 864);
            if (p.agent.controlMode == 1) {
                pickingReceiver = true;
                pauseTicks = 3000;
                timeLeft = 500;
                quickFlag = false;
            }
        } else if (runnerIdx < 0) {
            carry(i);
        }
    }

    /** Player i now runs with the ball (handoff, QB past the line, sneak). */
    private static void carry(int i) {
        pickingReceiver = false;
        if (i != ballOwner) {
            gain(i);
        }
        setBallOwner(i);
        ballCarrier = i;
        runEnd = players[i].position.z;
    }

    /** Player i gains the ball: the user takes his own new holder, or, when the user's passer loses it, his player nearest the ball. */
    private static void gain(int i) {
        PlayerEntity p = players[i];
        p.release();
        p.agent.leave();
        gainedInEZ = p.position.z * attack(p.group) < -14400;
        if (p.group == 0 ? active != i : active >= 0 && active == passerIdx) {
            switchTo(p.group == 0 ? i : nearest(0, p.position.x, p.position.z, -1));
        }
    }

    /** Control passes to player i; the computer drives him until the user's next key. */
    private static void switchTo(int i) {
        cancelReset();
        clearSlot();
        active = i;
        players[i].lockedFlag = pendingFlag = true;
    }

    private static void throwTo(int r) {
        PlayerEntity t = players[r];
        Point3 q = players[ballOwner].position;
        int dx = t.position.x - q.x, dz = t.position.z - q.z, ms = (int) Math.sqrt((double) dx * dx + (double) dz * dz) * 1000 / 5760;
        passerIdx = ballOwner;
        ballOwner = -1;
        pickingReceiver = false;
        Controls.launch(2, r, Math.max(-8064, Math.min(8064, t.position.x + t.vx * ms / 1000)), Math.max(-17280, Math.min(17280, t.position.z + t.vz * ms / 1000)), ms, 864);
    }

    /** Punt, field goal, extra point or kickoff: the ball flies to its landing point. */
    private static void kick() {
        int f = lead.flags, x, z;
        kicker = players[kickerIdx = gameState == 1 ? offenseSide * 11 : ballOwner];
        kicked = kickerFlag = true;
        fieldStart = yardLine;
        ballOwner = kickAt = -1;
        if (gameState != 1 && (f & 12) != 0) {
            int yd = (yardLine + 2016 + 17280) / 288;
            good = random(1, 100) <= ((f & 8) != 0 ? 97 : Math.max(5, 98 - 3 * Math.max(0, yd - 30)));
            Controls.launch(256, -1, 0, -17280, 1500, 2880);
            return;
        }
        if (gameState == 1) {
            x = Layout.centerX + kickX + random(-2880, 2880);
            z = yardLine + kickZ + random(-1440, 1440);
        } else if (rangeCount > 1) {
            playType = 2;
            x = random(rangeX0, rangeX1);
            z = random(rangeZ0, rangeZ1);
        } else {
            playType = 2;
            x = random(-1152, 1152);
            z = yardLine - 288 * random(38, 46);
        }
        Controls.launch(128, returner, x, z, 3500, 2880);
        if (kicker.group == 0) {
            switchTo(nearest(0, x, z, kickerIdx));
        }
    }

    /** The ball in flight comes down. */
    private static void land() {
        int x = Controls.toX, z = Controls.toZ, s = Controls.ballTarget;
        switch (Controls.ballState) {
            case 8:
                receive(s);
                break;
            case 256:
                end(good ? 7 : 8, yardLine, Layout.centerX);
                break;
            case 2:
                int d = nearest(11 - offenseSide * 11, x, z, -1), r = dist(s), e = dist(d), roll = random(1, 100);
                if (r <= 186624 && (e > 186624 || e >= r) ? roll <= 90 : r <= 186624 && roll > 40 && roll <= 70) {
                    primaryIdx = s;
                    carry(s);
                } else if (e <= 186624 && roll <= (r <= 186624 ? 40 : 30)) {
                    targetPlayer = d;
                    playType = 1;
                    side = players[d].group;
                    carry(d);
                    if (gameState == 2) {
                        end(1, z, x);
                    }
                } else {
                    tacklerIdx = e <= 331776 ? d : -1;
                    end(6, yardLine, Layout.centerX);
                }
                break;
            default:
                markLine = z;
                if (z <= -14400) {
                    end(9, z, x);
                } else if (x > 7680 || x < -7680) {
                    end(gameState == 1 ? 2 : 3, z, x);
                } else if (gameState == 1) {
                    loose = true;
                } else if (dist(s) <= 331776) {
                    field(s);
                } else {
                    end(2, z, x);
                }
        }
    }

    /** Player k takes a kicked ball: a return starts, or the kicking team recovers its own kickoff. */
    private static void field(int k) {
        if (players[k].group == offenseSide) {
            defenderIdx = k;
            side = offenseSide;
            end(2, players[k].position.z, players[k].position.x);
            return;
        }
        receiverIdx = k;
        side = players[k].group;
        carry(k);
    }

    /** Touchdown, sideline and tackles (a sack too) for the holder c. */
    private static void contacts(PlayerEntity c) {
        Point3 q = c.position;
        int a = attack(c.group);
        boolean own = q.z * a < -14400;
        if (q.z * a > 14400) {
            side = c.group;
            end(4, q.z, q.x);
            return;
        }
        if (q.x > 7680 || q.x < -7680) {
            down(c, own, 3);
            return;
        }
        for (int k = 11 - c.group * 11; k < 22 - c.group * 11; k++) {
            PlayerEntity o = players[k];
            if (o.state != 2 && o.status == 0 && o.cool <= playMs && c.distanceTo(k) <= (o.state == 4 ? 186624 : 82944)) {
                o.cool = playMs + 500;
                if (random(1, 100) <= (c.state == 4 ? 50 : 85)) {
                    ballCarrier = c.slotIndex;
                    tacklerIdx = k;
                    c.state = o.state = 2;
                    c.agent.leave();
                    o.agent.leave();
                    if (random(1, 100) > 3) {
                        down(c, own, 1);
                        return;
                    }
                    blockerIdx = k;
                    fumbled = true;
                    int x = q.x + random(-1152, 1152), z = q.z + random(-1152, 1152);
                    if (x > 7680 || x < -7680) {
                        end(3, z, x);
                        return;
                    }
                    int r = closest(c.group * 11, x, z);
                    if (players[r].group != c.group) {
                        defenderIdx = r;
                        playType = 1;
                        side = players[r].group;
                        ballCarrier = r;
                    }
                    end(gameState == 1 && side == offenseSide ? 2 : 1, z, x);
                    return;
                }
            }
        }
    }

    /** Carrier c is down (code 1) or out of bounds (code 3); in his own end zone that is a touchback or a safety. */
    private static void down(PlayerEntity c, boolean own, int code) {
        ballCarrier = c.slotIndex;
        if (own) {
            side = c.group;
            code = gainedInEZ ? 9 : 5;
        }
        end(code, c.position.z, c.position.x);
    }

    /** The ball is dead: the bookkeeping state 6 reads. */
    private static void end(int code, int z, int x) {
        playState = code;
        ballDead = true;
        deadTicks = 15;
        runSpeed = 100;
        pickingReceiver = false;
        deadZ = z;
        deadX = x;
        nextGameType = gameState;
        if (gameState == 3 && code != 10) {
            downIdx++;
        }
        moveB = Layout.centerX;
        inPlay = ballCarrier >= 0;
        resultCode = playType == 1 ? 0 : Layout.scrollPos - z;
        ballSpot = playType == 1 ? Layout.scrollPos : z;
        lastSide = offenseSide;
        noResult = code == 10 || gameState != 3 || (lead.flags & 14) != 0;
        pending = code == 4 || code == 5 || code == 7 ? 25 : 0;
        Controls.flightMs = 0;
        Controls.ballState = 0;
        Controls.ballTarget = ballCarrier;
    }

    /** Last call of every frame: opens the in-game menu on soft key 135, counts the celebration down and moves to nextState. */
    static void tickFrame() {
        if (GameMenu.selectionActive && GameMenu.selectedItem == 135 && mode > 0 && mode != 5) {
            returnMode = mode;
            savedTicks = playTicks;
            nextState = 5;
            GameMenu.clearItemSlot(135);
            GameMenu.setItemSlot(25, 4);
            GameMenu.setItemSlot(1, 2);
        }
        if (mode == 6 && pending > 0) {
            pending--;
        }
        if (nextState != mode) {
            playTicks = mode == 5 && nextState == returnMode ? savedTicks + 1 : 0;
            mode = nextState;
        } else {
            playTicks++;
        }
    }

    static void nextHalf() {
        Layout.clock = 900000;
    }

    static void endGame() {
        stopPlay();
        clearAll();
        clearSlot();
    }

    /** Hides and drops the player and ball sprites. */
    static void freeResources() {
        for (int k = 0; k < 22; k++) {
            if (players[k].actor != null) {
                players[k].actor.visible = false;
                players[k].actor = null;
            }
        }
        Controls.release();
    }
}
