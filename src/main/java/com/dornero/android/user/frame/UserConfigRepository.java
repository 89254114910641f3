/*
 * Provides the login method configuration from the app asset skynet/user/user_config.xml. The
 * repository builds a SAX handler in its constructor, and that handler parses the whole file
 * immediately. The parsed methods are then served by id and as a list, along with the shared
 * MethodsConfig. Any parse or format problem makes construction fail with a RuntimeException.
 */
package com.dornero.android.user.frame;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.SparseArray;

import com.dornero.android.user.frame.bean.MethodInfo;
import com.dornero.android.user.frame.bean.MethodsConfig;

import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

final class UserConfigRepository implements UserConfigProvider {

	private Context context;
	private UserConfigParser parser;
	public UserConfigRepository(Context context){
		this.context = context;
		parser = new UserConfigParser();
	}
	@Override
	public MethodInfo getMethod(int methodId) {
		// Returns null for an id that is not in the file.
		return parser.getMethodsById().get(methodId);
	}

	@Override
	public List<MethodInfo> getMethods() {
	    return parser.getMethodList();
	}
	
	@Override
	public MethodsConfig getConfig() {
	    return parser.getConfig();
	}
	
	/**
	 * Fills methodsById and config as the constructor parses. The getters are only meaningful
	 * after construction, which is already complete when they are reachable.
	 */
	private final class UserConfigParser extends DefaultHandler {
		private SparseArray<MethodInfo> methodsById = new SparseArray<MethodInfo>();
		private MethodsConfig config = new MethodsConfig();
		
		UserConfigParser() {
			try{
				AssetManager assetMgr = context.getAssets();
				SAXParserFactory factory = SAXParserFactory.newInstance();
				SAXParser parser = factory.newSAXParser();
				// The stream is closed by try-with-resources even if parsing throws.
				try (InputStream in = assetMgr.open("skynet/user/user_config.xml")) {
					parser.parse(in, this);
				}
			}catch (Exception e) {
				e.printStackTrace();
				// This also catches the RuntimeExceptions thrown from startElement and replaces
				// them with this message, although printStackTrace still prints the original.
				throw new RuntimeException("user_config.xml can not be parsed");
			}
		}


		public SparseArray<MethodInfo> getMethodsById() {
			return methodsById;
		}

		public List<MethodInfo> getMethodList() {
		    return config.methods;
		}
		
		public MethodsConfig getConfig() {
		    return config;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			super.startElement(uri, localName, qName, attributes);
			// Only the methods and method elements are read; all other elements and text are
			// ignored.
			if (qName.equals("methods")) {
			    String defaultFlag = attributes.getValue("default_flag");
                if (defaultFlag != null) {
                    try {
                        // Skips the first two characters and parses the rest as hexadecimal. For
                        // example, "0x10" gives "10" and then 16, while a value shorter than two
                        // characters throws.
                        config.defaultFlag = Integer.valueOf(defaultFlag.substring(2),16);
                    } catch (Exception e) {
                        e.printStackTrace();
                        throw new RuntimeException("invalid default_flag for methods in user_config.xml");
                    }
                }
			} else if (qName.equals("method")) {
				MethodInfo module = new MethodInfo();
				String id = attributes.getValue("methodId");
		    	// A missing or non-numeric methodId throws here uncaught, which ends the whole
		    	// parse.
		    	module.methodId = Integer.valueOf(id);
		    	
		    	module.pluginName = attributes.getValue("pluginName");
		    	module.description = attributes.getValue("description");
		    	String enabled = attributes.getValue("enabled");
		    	// Only "true" in any case, or "1", enables the method. Other values leave the
		    	// field as MethodInfo sets it.
		    	if ("true".equalsIgnoreCase(enabled) || "1".equals(enabled)) {
		    		module.enabled = true;
		    	}
		    	
		    	String flag = attributes.getValue("flag");
		    	try {
		    	    // A missing flag fails with a NullPointerException inside this try and is
		    	    // reported as a missing or invalid flag. The value is parsed as hexadecimal
		    	    // after its first two characters, as with default_flag.
		    	    module.flag = Integer.valueOf(flag.substring(2),16);
		    	} catch (Exception e) {
		    	    throw new RuntimeException("no flag or invalid flag for module " + module.pluginName);
		    	}
		    	module.version = attributes.getValue("version");
		    	module.resourcePath = attributes.getValue("resourcePath");
		    	module.iconNormal = attributes.getValue("iconNormal");
		    	module.iconOnClick = attributes.getValue("iconOnClick");		    	
		    	
		    	// A repeated methodId replaces the earlier entry in the id lookup, but both
		    	// entries stay in the list.
		    	methodsById.put(module.methodId, module);
		    	config.methods.add(module);
			}
		}
	}

}
