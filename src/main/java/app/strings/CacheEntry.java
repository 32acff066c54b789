/*
 * Pairs a resource identifier with the time, in milliseconds, it was last used.
 */
package app.strings;

class CacheEntry {

	public long timestamp;
	public ResourceIdentifier resource;

}
