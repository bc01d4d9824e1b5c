/*
 * Each construction clears the shared loaded flag and cached data.
 */
package unnamed;

final class ResourceState {
	static boolean loaded = false;
	static byte[] cachedData;

	public ResourceState() {
		loaded = false;
		cachedData = null;
		GameHost.collectGarbage();
	}
}
