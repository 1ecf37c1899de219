/*
 * Keeps the bundle header dictionary given to createInstance in one static instance, so other code
 * can later read single headers through the enum's key strings. Each createInstance call replaces
 * the shared instance.
 */
package com.norlemex.egk.common;

import java.io.IOException;
import java.util.Dictionary;

public class PluginDescription {

	private static PluginDescription instance;
	
	private Dictionary<String, String> bundleHeaders;
	
	
	
	/**
	 * Each constant maps to the manifest header name used as the dictionary key.
	 */
	public enum BundleHeaderType {
		VERSION("Bundle-Version"),
		DESCRIPTION("Bundle-Description"),
		CONTACT_ADDRESS("Bundle-ContactAddress"),
		NAME("Bundle-Name"),
		SYMBOLIC_NAME("Bundle-SymbolicName"),
		VENDOR("Bundle-Vendor"),
		COPYRIGHT("Bundle-Copyright");
		
		private String keyString;
		
		private BundleHeaderType(String keyString) {
			this.keyString = keyString;
		}

		public String getKeyString() {
			return keyString;
		}
	};
	
	public static PluginDescription createInstance(Dictionary<String, String> bundleHeaders) throws IOException {
		instance = new PluginDescription(bundleHeaders);
		return instance;
	}
	
	/**
	 * Returns null until createInstance has been called.
	 */
	public static PluginDescription getInstance() throws NullPointerException {
		return instance;
	}
	
	private PluginDescription(Dictionary<String, String> bundleHeaders) throws IOException {
		this.bundleHeaders = bundleHeaders;
	}
	
	
	public Dictionary<String, String> getBundleHeaders() {
		return this.bundleHeaders;
	}
	
	/**
	 * Throws NullPointerException if the instance was created with a null dictionary.
	 */
	public String getBundleHeader(BundleHeaderType header) {
		return this.bundleHeaders.get(header.getKeyString());
	}
}
