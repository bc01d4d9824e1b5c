package unnamed;

/** One of the 22 players: position, play state, the way he moves this play, and his sprite. */
final class PlayerEntity {

    private static final int[] JERSEY = {12, 55, 66, 71, 74, 77, 88, 80, 81, 28, 44};

    /** Screen directions of GameMenu.keyToSlot, clockwise from up (-z). */
    private static final int[] DX = {0, 1, 1, 1, 0, -1, -1, -1}, DZ = {-1, -1, 0, 1, 1, 1, 0, -1};

    Point3 position = new Point3();

    Agent agent = new Agent(this);

    Label label;

    int state;

    int status;

    int slotIndex;

    int targetSlot = -1;

    int group;

    boolean benched;

    boolean lockedFlag;

    Actor actor;

    /** Speed (units/s), held key direction (-1 none), last velocity, contact timers (play ms). */
    int speed, dir = -1, vx, vz, until, cool;

    /** Route waypoints as x,z pairs; after them: 0 stand, 1 hold the zone, 2 rush the holder. */
    int[] path = new int[12];

    int pathLen, pathIdx, after;

    /** Receiver number 0..3 or -1; runner on a run play. */
    int receiver = -1;

    boolean runner, left;

    PlayerEntity(int i) {
        slotIndex = i;
        group = i / 11;
        label = new Label(JERSEY[i % 11]);
    }

    /** Back to the centre spot with a new sprite (the old one is hidden). */
    void reset(int i) {
        slotIndex = i;
        group = i / 11;
        setup(0, 0, null, null, 0);
        if (actor != null) {
            actor.visible = false;
        }
        actor = new Actor(ImageCache.get(0, group), new Rect(0, 0, 16, 16));
        actor.offset.move(8, 15, true);
    }

    /** Lines the player up at (x, z) with slot s of a play and its route program (a: attack sign for front routes, 0 for back routes). */
    void setup(int x, int z, Slot s, int[] prog, int a) {
        position.set(x, 0, z);
        state = 1;
        status = 0;
        targetSlot = -1;
        benched = lockedFlag = runner = false;
        agent.controlMode = 0;
        agent.escortTick = -9;
        dir = receiver = -1;
        vx = vz = until = cool = pathLen = pathIdx = after = 0;
        speed = 2016;
        if (s == null) {
            return;
        }
        runner = (s.flags & 16384) != 0;
        for (int k = 0; k < 4; k++) {
            if ((s.flags & 32768 << k) != 0) {
                receiver = k;
            }
        }
        if (s.route == 0) {
            speed = 1440;
        }
        boolean stop = false;
        for (int pc = 0; pc < prog.length;) {
            int op = prog[pc++];
            if (op == 4101) {
                speed = prog[pc++] == 3 ? 2016 : 1440;
            } else if (op == 4097 || op == 4110) {
                z += prog[pc++] * 288 * (a != 0 ? a : -1);
                x += prog[pc++] * 288;
                if (!stop) {
                    add(x, z);
                }
            } else if (op >= 4114 && op <= 4116) {
                z = BattleData.yardLine - prog[pc++] * 288;
                x = Layout.centerX + prog[pc++] * 288;
                add(x, z);
                after = op == 4116 ? 2 : 1;
            } else if (op == 4112) {
                pc += 2;
            } else if (op == 4113) {
                stop = true;
            } else if (op == 4117 || op == 4141) {
                pc++;
            } else if (op == 4100 || op >= 4103 && op <= 4105 || op == 4109 || op == 4111 || op == 4118) {
                break;
            }
        }
    }

    /** Adds a waypoint (the first six are kept). */
    void add(int x, int z) {
        if (pathLen < path.length) {
            path[pathLen++] = x;
            path[pathLen++] = z;
        }
    }

    /** Moves the player for ms of play time: user keys, else the computer's choice of target. */
    void step(int ms) {
        vx = vz = 0;
        if (state == 2 || status == 2) {
            return;
        }
        int tx, tz, spd = slotIndex == BattleData.ballCarrier ? speed * 9 / 10 : speed;
        if (agent.controlMode == 1) {
            if (dir < 0) {
                return;
            }
            tx = position.x + DX[dir] * 5760;
            tz = position.z + DZ[dir] * 5760;
            if (state == 4) {
                spd = spd * 13 / 10;
            }
        } else {
            if (BattleData.blocks(this)) {
                return;
            }
            int t = BattleData.aim(this);
            if (t < 0) {
                return;
            }
            tx = BattleData.aimX;
            tz = BattleData.aimZ;
            if (t < 22 && distanceTo(t) <= 82944 && BattleData.engage(this, BattleData.players[t])) {
                return;
            }
        }
        int dx = tx - position.x, dz = tz - position.z;
        int d = (int) Math.sqrt((double) dx * dx + (double) dz * dz), step = spd * ms / 1000;
        if (d > step) {
            dx = dx * step / d;
            dz = dz * step / d;
        }
        position.x = Math.max(-8064, Math.min(8064, position.x + dx));
        position.z = Math.max(-17280, Math.min(17280, position.z + dz));
        if (ms > 0) {
            vx = dx * 1000 / ms;
            vz = dz * 1000 / ms;
        }
        if (dx != 0) {
            left = dx < 0;
        }
    }

    /** Points the sprite at the player's place on screen. */
    void place() {
        if (actor != null) {
            actor.position.move(HudPanel.screenX(position), HudPanel.screenY(position), true);
            actor.transform = left ? 2 : 0;
            int f = state == 2 ? 3 : vx != 0 || vz != 0 ? 1 + (PlayScreen.tickCount >> 2 & 1) : 0;
            actor.bounds.x = f * 16;
        }
    }

    void selectAction(int keys) {
        if (agent.controlMode != 1) {
            return;
        }
        if ((keys & 397456) == 0) {
            dir = GameMenu.keyToSlot(keys);
        } else {
            BattleData.act(this, keys);
        }
    }

    void releaseKeys(int keys) {
        if (agent.controlMode == 1 && (keys & 126735) != 0 && GameMenu.keyToSlot(keys) == dir) {
            dir = -1;
        }
    }

    int distanceTo(int i) {
        Point3 p = BattleData.players[i].position;
        return position.dist2(p.x, p.z);
    }

    int distanceToPoint(Vec2 p) {
        return position.dist2(p.x, p.y);
    }

    boolean canReach(int i) {
        return agent.controlMode == 0 && slotIndex != BattleData.ballOwner && (i < 0 || BattleData.players[i].group != group && BattleData.players[i].status != 3);
    }

    boolean isBusy(boolean strict) {
        return status == 2 || strict && status != 0;
    }

    /** Frees the player, and the opponent engaged with him. */
    void release() {
        if (status == 2 && targetSlot >= 0) {
            PlayerEntity o = BattleData.players[targetSlot];
            if (o.targetSlot == slotIndex) {
                o.status = 0;
                o.targetSlot = -1;
            }
        }
        status = 0;
        targetSlot = -1;
    }
}
