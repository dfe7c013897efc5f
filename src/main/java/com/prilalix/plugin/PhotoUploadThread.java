/*
 * Background thread that calls deleteGroupPhotos with the plugin's groupGid as read when run
 * starts.
 */
package com.prilalix.plugin;

class PhotoUploadThread extends Thread {
	final PhotoUploadPlugin plugin;

	PhotoUploadThread(PhotoUploadPlugin plugin) {
		this.plugin = plugin;
	}

	@Override
	public void run() {
		this.plugin.deleteGroupPhotos(this.plugin.groupGid);
	}
}
