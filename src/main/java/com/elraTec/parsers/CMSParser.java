/*
 * Fetches XML over HTTP, can keep the raw text in private SharedPreferences keyed by request path,
 * and feeds it to a SAX parser whose content handler is this object. parseXml picks the source.
 * When CMSMain.fromServer is set, option parsers save to the cache and parse from it, then any
 * parser tries a direct network parse. Option parsers finally fall back to a bundled asset.
 * Subclasses read element text through getCurrentValue and report success with setLoadStatus,
 * whose flag every parse path returns. The parser fields, text buffer and flag are instance state
 * that each load overwrites.
 */
package com.elraTec.parsers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import com.elraTec.CMSMain;
import com.elraTec.helpers.CMSConstants;
import com.elraTec.helpers.CMSGzipDecompressingEntity;
import com.elraTec.helpers.CMSHelperFunctions;
import com.elraTec.helpers.CMSPhScr;
import com.elraTec.helpers.CMSVeCr;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class CMSParser extends DefaultHandler {

	/**
	 * One editor, made in the constructor, serves every cache write and removal.
	 */
	SharedPreferences.Editor sharedEditor;
	Activity mActivity;
	private SharedPreferences sharedPref;
	private SAXParserFactory spf;
	private SAXParser sp;
	private ParserAdapter pa;
	/**
	 * Only setLoadStatus changes this flag, so a parse path reports success only if the subclass
	 * sets it during parsing.
	 */
	private boolean succesLoad = false;
	/**
	 * Stays null until the first start tag.
	 */
	private StringBuffer currentValue = null;
	String xml = "/xml/";

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Each start tag replaces the buffer, so text after a nested end tag lands in the child's
		// buffer. For <a>x<b>y</b>z</a>, the buffer holds "yz" when a ends.
		currentValue = new StringBuffer();
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentValue.append(ch, start, length);
	}

	/**
	 * Empty here, so parsed values reach subclasses only if they override this and read
	 * getCurrentValue.
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		
	}

	CMSParser(Activity act) {
		mActivity = act;
		// Opens the private preferences file that serves as the response cache for every URL this
		// instance loads.
		sharedPref = mActivity.getSharedPreferences(
				CMSConstants.SHARED_PREF_NAME, Context.MODE_PRIVATE);
		sharedEditor = sharedPref.edit();
	}

	void getCountry() {
		String url = "http://" + CMSVeCr.conSuf() + xml;
		spf = SAXParserFactory.newInstance();
		sp = null;
		pa = null;
		HttpParams httpParameters;
		try {
			sp = spf.newSAXParser();
			pa = new ParserAdapter(sp.getParser());
			pa.setContentHandler(this);

			httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 3000;
			// A 3 s connect limit and a 7 s read limit, shorter than the 7 s and 11 s used in
			// saveOrParseFromNet.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 7000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			return;
		} catch (SAXException e) {
			e.printStackTrace();
			return;
		}

		DefaultHttpClient client = new DefaultHttpClient(httpParameters);
		try {
			HttpGet getRequest = new HttpGet(url);
			HttpResponse getResponse = client.execute(getRequest);
			final int statusCode = getResponse.getStatusLine().getStatusCode();

			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity getResponseEntity = getResponse.getEntity();
				InputStream in = getResponseEntity.getContent();
				if (in != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(in));
					StringBuilder sb = new StringBuilder();
					String line = null;
					if (reader != null) {
						// readLine drops line breaks, so lines are joined with no separator:
						// "a\nb" is parsed as "ab".
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						// An empty body is never handed to the parser.
						if (sb.toString().length() >= 1) {
							pa.parse(new InputSource(new StringReader(sb
									.toString())));
						}
					}
				}
			}
		} catch (ClientProtocolException e) {
		} catch (IOException e) {
		} catch (SAXException e) {
		} finally {
			// Shuts the client down on every path, including swallowed exceptions.
			client.getConnectionManager().shutdown();
		}
	}

	public void parseXml(String url) {
		// Tries sources in order and stops at the first that returns true. If every attempt fails,
		// the method ends without any result or exception.
		if (CMSMain.fromServer) {
			// option files are cached first and then parsed from the cache
			if (this instanceof CMSGetOptionParser) {
				// The save result is ignored, so parseFromCache still parses a copy stored earlier
				// when this fetch fails.
				saveToCache(url);
				if (parseFromCache(url)) {
					return;
				}
			}
			if (parseFromNet(url)) {
				return;
			}
		}
		if (this instanceof CMSGetOptionParser) {
			if (parseFromAssets(url)) {
				return;
			}
		}
	}

	/**
	 * Shared by saveToCache (parse false) and parseFromNet (parse true). The first stores the body
	 * under url; the second parses it. The result is false for a missing URI, a non-200 status, a
	 * null entity, a short body or any caught exception.
	 */
	private boolean saveOrParseFromNet(String url, boolean parse) {
		StringBuilder sb = CMSHelperFunctions.createReqParams(mActivity);
		URI uri = null;
		try {
			// Uses the scheme constant, the host from prefVeCr, url as path, request parameters as
			// query and an empty fragment.
			uri = new URI(CMSConstants.HTTP, CMSVeCr.prefVeCr(), url,
					sb.toString(), "");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		if (uri != null) {
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 7000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 11000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			DefaultHttpClient client = new DefaultHttpClient(httpParameters);
			try {
				HttpGet getRequest = new HttpGet(uri.toString());
				// The User-Agent carries the CMS version constant and the app package name.
				getRequest.setHeader("User-Agent",  "Anvilworks " + CMSConstants.CMS_VER + " " + mActivity.getPackageName());
				HttpResponse getResponse = client.execute(getRequest);
				InputStream in = null;
				if (getResponse != null) {
					if(getResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{	
						HttpEntity getResponseEntity = getResponse.getEntity();
						if (getResponseEntity != null) {
							Header encoding = getResponseEntity.getContentEncoding();
							if (encoding != null) {
							    try {
							        HeaderElement[] codecs = encoding.getElements();
							        if(codecs != null){
							        	// Wraps the entity once, at the first gzip codec, so later
							        	// reads return decompressed text. A header that fails to
							        	// parse leaves the entity unwrapped.
							        	for (int k=0; k<codecs.length; k++) {
						        			if (codecs[k].getName().equalsIgnoreCase("gzip")) {
						        				getResponseEntity = new CMSGzipDecompressingEntity(getResponseEntity);
							        		    break;
						        			}
							        	}
							        }
							    } catch (ParseException pe) {}
							}
							if(!parse){
								String strEnt = EntityUtils.toString(getResponseEntity);
								// A body shorter than 40 characters is not cached, and any earlier
								// cache entry for url stays in place.
								if(strEnt!= null && strEnt.length()>= 40){
									sharedEditor.putString(url, strEnt);
									sharedEditor.commit();
									return true;
								}else{
									return false;
								}
							}else{	
								spf = SAXParserFactory.newInstance();
								sp = null;
								try {
									sp = spf.newSAXParser();
									pa = new ParserAdapter(sp.getParser());
									pa.setContentHandler(this);
								} catch (ParserConfigurationException e) {
									return false;
								} catch (SAXException e) {
									return false;
								}
								
								in = getResponseEntity.getContent();
								if (in != null) {
									BufferedReader reader = new BufferedReader(
											new InputStreamReader(in));
									StringBuilder stringSb = new StringBuilder();
									String line = null;
									if (reader != null) {
										while ((line = reader.readLine()) != null) {
											stringSb.append(line);
										}
										// The same 40-character minimum applies before parsing; a
										// 39-character body returns false without calling the
										// handler.
										if (stringSb.toString().length() >= 40) {
											pa.parse(new InputSource(new StringReader(stringSb.toString())));
											// The result is the flag the subclass set during
											// parsing, not merely the fact that parsing finished.
											return succesLoad;
										}else{
											return false;
										}
									}
								}
							}
						}
					}
				}
			} catch (ClientProtocolException e) {
			} catch (UnsupportedEncodingException e) {
			} catch (IOException e) {
			} catch (SAXException e1) {
			} finally {
				client.getConnectionManager().shutdown();
			}
		}
		return false;
	}

	private boolean saveToCache(String fileUrl) {
		return saveOrParseFromNet(fileUrl, false);
	}

	boolean parseFromNet(String url) {
		return saveOrParseFromNet(url, true);
	}

	private boolean parseFromCache(String url) {
		if (mActivity != null) {
			// Reading the cache still requires a network connection; offline, this returns false.
			if (CMSHelperFunctions.isNetworkAvailable(mActivity)) {

				spf = SAXParserFactory.newInstance();
				sp = null;
				try {
					sp = spf.newSAXParser();
					pa = new ParserAdapter(sp.getParser());
					pa.setContentHandler(this);
				} catch (ParserConfigurationException e) {
					return false;
				} catch (SAXException e) {
					return false;
				}
				if (checkIfCacheFileExist(url)) {
					try {
						// A stored empty string is present but never parsed, so the method falls
						// through to false.
						if(sharedPref.getString(url, "").length()>0){
							pa.parse(new InputSource(new StringReader(sharedPref.getString(url, ""))));
							return succesLoad;
						}
					} catch (IOException e) {
						// Putting null removes the key, so a body that fails to parse is dropped
						// and the next call refetches rather than retrying it.
						sharedEditor.putString(url, null);
						sharedEditor.commit();
						return false;
					} catch (SAXException e1) {
						sharedEditor.putString(url, null);
						sharedEditor.commit();
						return false;
					}
				}
			}
		}
		return false;
	}

	private boolean parseFromAssets(String url) {
		if (mActivity != null) {
			AssetManager assetManager = mActivity.getAssets();
			// Uses its own factory and adapter, so it does not touch the shared sp and pa fields.
			SAXParserFactory assetSPF = SAXParserFactory.newInstance();
			ParserAdapter assetPA;
			try {
				SAXParser assetSP = assetSPF.newSAXParser();
				assetPA = new ParserAdapter(assetSP.getParser());
				assetPA.setContentHandler(this);
			} catch (ParserConfigurationException e) {
				return false;
			} catch (SAXException e) {
				return false;
			}
			try {
				// Only the path equal to CMSPhScr.opt() has an asset. Any other url returns false.
				if (url.equalsIgnoreCase(CMSPhScr.opt())) {
					// The asset name is the package name without dots plus ".xml":
					// "com.example.app" becomes "comexampleapp.xml".
					String fName = mActivity.getPackageName().replace(".",
							"");
					InputStream is = assetManager.open(fName + ".xml");
					try {
						// The stream is parsed directly, so line breaks are kept, unlike the
						// network and cache paths.
						assetPA.parse(new InputSource(is));
					} finally {
						is.close();
					}
					return succesLoad;
				}
			} catch (IOException e) {
				return false;
			} catch (SAXException e1) {
				return false;
			}
		}
		return false;
	}

	private boolean checkIfCacheFileExist(String url) {
		// Any stored non-null string counts as present, even an empty one.
		if (sharedPref.getString(url, null) == null)
			return false;
		else
			return true;
	}

	/**
	 * Reports the flag from the latest load. This class never resets it between loads.
	 */
	public boolean isSuccesLoad() {
		return succesLoad;
	}

	void setLoadStatus(boolean status) {
		succesLoad = status;
	}

	StringBuffer getCurrentValue() {
		return currentValue;
	}

	public Activity getContext() {
		return mActivity;
	}

	public void setContext(Activity act) {
		mActivity = act;
	}
}
