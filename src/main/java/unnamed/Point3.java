package unnamed;

/** A point on the field: x across, y height, z along (288 units = 1 yard). */
final class Point3 {

    int x;

    int y;

    int z;

    void set(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Squared ground distance to (x, z). */
    int dist2(int x, int z) {
        return (this.x - x) * (this.x - x) + (this.z - z) * (this.z - z);
    }
}
