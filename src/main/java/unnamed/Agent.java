package unnamed;

/** Who drives a player (0 the computer, 1 the user) and the escort point PlayScreen gives him. */
final class Agent {

    int controlMode;

    private final PlayerEntity owner;

    /** Escort point, its formation slot and the tick it was given (-9 = none). */
    int escortX, escortZ, escortSlot, escortTick = -9;

    Agent(PlayerEntity owner) {
        this.owner = owner;
    }

    /** The opponent a committed blocker keeps, else -1. */
    int engagedOpponent() {
        return owner.status == 2 ? owner.targetSlot : -1;
    }

    /** Free for escort duty. */
    boolean isFreeForEscort() {
        return controlMode == 0 && owner.state == 1 && owner.status == 0;
    }

    void moveTo(int x, int z, int slot) {
        escortX = x;
        escortZ = z;
        escortSlot = slot;
        escortTick = PlayScreen.getTickCount();
    }

    /** True while the escort point was given this tick or the last. */
    boolean escorting() {
        return PlayScreen.getTickCount() - escortTick <= 1;
    }

    /** Gives the escort slot back to PlayScreen when the player is taken out of it (engaged or down). */
    void leave() {
        if (PlayScreen.getTickCount() - escortTick == 1) {
            PlayScreen.releasePlayer(escortSlot);
        }
        escortTick = -9;
    }
}
