/*
 * Holds the index, kind, name and path of one firmware file, set through setters; only the path
 * can be read back.
 */
package com.midarel.beaconconfig.dfu.firmware;

public class FirmwareFile {
	private int index;
	private FirmwareKind kind;
	private String  name;
	private String path;
	public String getPath() {
		return path;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setKind(FirmwareKind kind) {
		this.kind = kind;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setPath(String path) {
		this.path = path;
	}
	
}
