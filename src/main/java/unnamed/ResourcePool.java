package unnamed;

/** ResourceManager's object pool. */
final class ResourcePool {

    ResourcePool() {
    }
}
