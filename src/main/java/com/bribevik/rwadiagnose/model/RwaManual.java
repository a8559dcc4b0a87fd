/*
 * Describes a manual by display name, asset path and file name; toString returns only the name.
 */
package com.bribevik.rwadiagnose.model;

public class RwaManual {
	private final String name, assetPath, fileName;
	
	/**
	 * Arguments come in the order asset path, file name, name.
	 */
	public RwaManual(String assetPath, String fileName, String name){
		this.name = name;
		this.assetPath = assetPath;
        this.fileName = fileName;
	}
	
	@Override
	public String toString(){
		return name;
	}

	public String getAssetPath() {
		return assetPath;
	}

	public String getName(){
		return name;
	}

    public String getFileName() {
        return fileName;
    }
}
