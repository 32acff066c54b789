/*
 * Pairs a scheduled task with its owning manager and its priority number.
 */
package app.strings;

class ServiceEntry {

	final ServiceManager owner;
	public Goal2 service;
	public int priority;

	public ServiceEntry(ServiceManager owner, int priority, Goal2 service) {
		this.owner = owner;
		this.priority = priority;
		this.service = service;
	}
}
