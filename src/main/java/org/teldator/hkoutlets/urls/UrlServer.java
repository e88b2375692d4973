/*
 * Static helpers that fetch XML over HTTP, turn it into rows, and store those rows in the local
 * preload table. Requests go through doGet, doUpdate or doGetStream. Each of these builds a fresh
 * client from getHttpClient and first asks checkNetworkInfo whether a mobile or wifi link is up.
 * The parsers use DOM or XmlPull to read each i element's n values into an XmlEntity. At the
 * closing root tag (or after the DOM walk) they serialize the collected list with
 * writeXmlEntityByte into a Preload's content and hand it to PreloadDAO.add. readXmlEntities
 * reverses that serialization. Shared state comes from App.app (context, handler, apk) and from
 * IntoActivity.getPx(), which replaces the _SCRSIZE_ placeholder in image paths and keys.
 */
package org.teldator.hkoutlets.urls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.teldator.hkoutlets.activities.IntoActivity;
import org.teldator.hkoutlets.app.App;
import org.teldator.hkoutlets.dao.BrandDAO;
import org.teldator.hkoutlets.dao.PreloadDAO;
import org.teldator.hkoutlets.entity.Brand;
import org.teldator.hkoutlets.entity.Preload;
import org.teldator.hkoutlets.entity.XmlEntity;
import org.teldator.hkoutlets.entity.XmlTreeEntity;
import org.teldator.hkoutlets.utils.JiaMi;
import org.teldator.hkoutlets.utils.StaticMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class UrlServer {

	/**
	 * Passed with the request key to JiaMi.encryptor; the encryptor's result, not the raw key, is
	 * what follows DOMAIN in the URLs built by the fetching parsers.
	 */
	public static final String KEY = "YOUR_ENCRYPTION_KEY";
	/**
	 * Base request URL ending in the run= parameter; callers append the encrypted key as its
	 * value.
	 */
	public static final String DOMAIN = "http://appservers.shop.example/index.php?run=";
	public static final String DOMAIN2 = "http://api.shop.example/index.php?run=";
	public static final String DOMAIN3 = "http://push.shop.example/index.php?run=";
	public static final String IMAGEURL = "http://appimg.shop.example/";

	/**
	 * 解析返回的上架更新型（usetime）xml数据 :加密使用
	 * 
	 * @param context
	 * @param key
	 * @return
	 */
	public static boolean parseXml(final Context context,final String key) {
		// Stays false unless at least one nested root produced a stored Preload, so false covers
		// no network, a failed request, a parse failure and an empty answer alike.
		boolean re = false;
		JiaMi jm = new JiaMi();
		String s = DOMAIN + jm.encryptor(key, KEY);
		// doGet returns null when offline, on a non-200 status or on an I/O failure; the method
		// then returns false without parsing.
		final String in = doGet(s);
		if(in!=null) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dom = db.parse(new ByteArrayInputStream(in.getBytes("UTF-8")));
				Element docEle = dom.getDocumentElement();
				// Element.getElementsByTagName searches descendants only, so the outer document
				// element is never matched even if it is named root; only root elements nested
				// inside it are processed.
				NodeList nl = docEle.getElementsByTagName("root");
				if (nl != null && nl.getLength() > 0){
					PreloadDAO preloadDAO=new PreloadDAO(context);
					for (int i = 0; i < nl.getLength(); i++) {
						// The first child node of each root must be an element; if whitespace text
						// comes first, the cast throws, the catch below swallows it, and the
						// method returns whatever re was at that point.
						Element entry = (Element) nl.item(i).getChildNodes().item(0);
						// getAttribute yields an empty string for a missing attribute, so a root
						// entry without a numeric usetime throws NumberFormatException here and
						// ends the loop.
						int useTime = Integer.parseInt(entry.getAttribute("usetime"));
						NodeList node_i = entry.getElementsByTagName("i");
						int node_i_length = node_i.getLength();
						Preload preload = new Preload(key, useTime);
						// The capacity is only a presize; the list grows by one entity per i
						// element.
						List<XmlEntity> xmlEntities = new ArrayList<XmlEntity>(node_i_length+1);
						for(int j=0; j<node_i_length; j++) {
							NodeList node_i_n = ((Element)node_i.item(j)).getElementsByTagName("n");
							int node_i_n_length = node_i_n.getLength();
							XmlEntity xmlEntity = new XmlEntity(node_i_n_length);
							for(int k=0; k<node_i_n_length; k++) {
								// An empty n at index 2 or 6 adds "" so later columns keep their
								// positions; an empty n at any other index adds nothing and shifts
								// later values left. Trace: n values a, b, empty, d give a, b, "",
								// d, while a, empty, c give a, c.
								if(node_i_n.item(k).getChildNodes().getLength()==0&&k==2) xmlEntity.addEntity("");
								// For an empty n at k == 6, only this branch adds "". For an empty
								// n at k == 2, the first if has already added "" and both branches
								// here are skipped, so exactly one value is added in either case.
								if((node_i_n.item(k).getChildNodes().getLength()==0)&&(k==6))
									xmlEntity.addEntity("");
								else if(node_i_n.item(k).getChildNodes().getLength()>0)
									xmlEntity.addEntity(node_i_n.item(k).getChildNodes().item(0).getNodeValue());
							}
							xmlEntities.add(xmlEntity);
						}
						
						// Java serialization of the list, so XmlEntity and everything it holds
						// must be Serializable; otherwise writeXmlEntityByte catches the exception
						// and content becomes null.
						preload.content = writeXmlEntityByte(xmlEntities);
						// Every root entry is added under the same key, once per nested root
						// element, and re turns true after the first add.
						preloadDAO.add(preload);
						re = true;
					}
					return re;
				}
			} catch (Exception e) {
				// Any exception in parsing or storage lands here; Preloads already added stay
				// stored, and re still reports whether one was added.
				e.printStackTrace();
			}
		}
		return re;
	}
	/**
	 * 解析返回的上架xml数据(更新型（usetime）)
	 * @param context
	 * @param key
	 * @param discount
	 * @return
	 */
	public static boolean parseXml(Context context,String key,int discount) {
		// Same flow as the two-argument parseXml, but each entry also needs a numeric total
		// attribute, and every n must have a text child.
		boolean re = false;
		JiaMi jm = new JiaMi();
		String s = DOMAIN + jm.encryptor(key, KEY);
		String in = doGet(s);
		if(in!=null) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dom = db.parse(new ByteArrayInputStream(in.getBytes("UTF-8")));
				Element docEle = dom.getDocumentElement();
				NodeList nl = docEle.getElementsByTagName("root");
				if (nl != null && nl.getLength() > 0){
					PreloadDAO preloadDAO=new PreloadDAO(context);
					for (int i = 0; i < nl.getLength(); i++) {
						Element entry = (Element) nl.item(i).getChildNodes().item(0);
						int useTime = Integer.parseInt(entry.getAttribute("usetime"));
						// Like usetime, total must be present and numeric; a missing one yields an
						// empty string and parseInt throws, so that entry and all later ones are
						// skipped.
						int total=Integer.parseInt(entry.getAttribute("total"));
						NodeList node_i = entry.getElementsByTagName("i");
						int node_i_length = node_i.getLength();
						Preload preload = new Preload(key, useTime,total);
						List<XmlEntity> xmlEntities = new ArrayList<XmlEntity>(node_i_length+1);
						for(int j=0; j<node_i_length; j++) {
							NodeList node_i_n = ((Element)node_i.item(j)).getElementsByTagName("n");
							int node_i_n_length = node_i_n.getLength();
							XmlEntity xmlEntity = new XmlEntity(node_i_n_length);
							for(int k=0; k<node_i_n_length; k++) {
								// There is no empty-node handling here; an empty n makes item(0)
								// return null, the call throws, and the remaining roots are not
								// stored.
								xmlEntity.addEntity(node_i_n.item(k).getChildNodes().item(0).getNodeValue());
							}
							xmlEntities.add(xmlEntity);
						}
						preload.content = writeXmlEntityByte(xmlEntities);
						preloadDAO.add(preload);
						re = true;
					}
					return re;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return re;
	}

	/**
	 * Streams brand rows into BrandDAO. Each i element becomes one Brand built from the first four
	 * non-blank text values inside it, counted in document order. Text directly inside i and text
	 * inside any child both count.
	 */
	public static final void parseBrandXml(InputStream is,String nodeName) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			
			int eventType = xmlPullParser.getEventType();
			int count = 0;
			String tagName = "";
			// Created only while the START_DOCUMENT event is handled; the END_TAG branch then uses
			// it for every add.
			BrandDAO brandDAO = null;
			XmlEntity xmlEntity = null;
			
			xmlPullParser.setInput(is, "UTF-8");
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					brandDAO = new BrandDAO(App.app);
					break;
				case XmlPullParser.START_TAG:
					tagName = xmlPullParser.getName();
					// Each i starts a new entity and resets count, so count is the index of the
					// next value within the current brand.
					if(tagName.equals("i")) {
						xmlEntity = new XmlEntity(1);
						count = 0;
					}
					break;
				case XmlPullParser.TEXT:
					String s = xmlPullParser.getText();
					// Whitespace between tags is skipped so that indentation does not take a
					// column.
					if(!s.trim().equals("")) {
						// The third value (count 2) has _SCRSIZE_ replaced with
						// IntoActivity.getPx(); for example img/_SCRSIZE_/a.png becomes img/
						// followed by that result, then /a.png.
						if(count==2)
							s = s.replace("_SCRSIZE_", IntoActivity.getPx());
						// Non-blank text before the first i finds xmlEntity null, throws, and ends
						// the parse with nothing stored.
						xmlEntity.addEntity(s);
						count ++;
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xmlPullParser.getName();
					if(tagName.equals("i")) {
						String[] value = xmlEntity.value;
						// value[0] must parse as an int; a bad value throws, ends the whole parse,
						// and keeps only the brands added before it.
						brandDAO.add(new Brand(Integer.parseInt(value[0]), value[1], value[2],value[3]));
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same event handling as the InputStream overload, reading from a string instead; the two
	 * bodies must stay in step.
	 */
	public static final void parseBrandXml(String in,String nodeName) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			
			int eventType = xmlPullParser.getEventType();
			int count = 0;
			String tagName = "";
			BrandDAO brandDAO = null;
			XmlEntity xmlEntity = null;
			
			xmlPullParser.setInput(new StringReader(in));
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					brandDAO = new BrandDAO(App.app);
					break;
				case XmlPullParser.START_TAG:
					tagName = xmlPullParser.getName();
					if(tagName.equals("i")) {
						xmlEntity = new XmlEntity(1);
						count = 0;
					}
					break;
				case XmlPullParser.TEXT:
					String s = xmlPullParser.getText();
					if(!s.trim().equals("")) {
						if(count==2)
							s = s.replace("_SCRSIZE_", IntoActivity.getPx());
						xmlEntity.addEntity(s);
						count ++;
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xmlPullParser.getName();
					if(tagName.equals("i")) {
						String[] value = xmlEntity.value;
						brandDAO.add(new Brand(Integer.parseInt(value[0]), value[1], value[2],value[3]));
					}
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches url and scans the n elements under the first nested root. It returns the text of the
	 * n that follows the first n whose text is exactly "1". Trace: n values 0, a, 1, b return b.
	 */
	public static final String parseZipDataXml(String url) {
		String in = doGet(url);
		if(in!=null) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dom = db.parse(new ByteArrayInputStream(in.getBytes("UTF-8")));
				Element docEle = dom.getDocumentElement();
				NodeList nl = docEle.getElementsByTagName("root");
				if (nl != null && nl.getLength() > 0){
					NodeList nl_c = ((Element)nl.item(0)).getElementsByTagName("n");
					// If the "1" is the last n, item(i+1) is null and the call throws; an empty n
					// also throws. Both cases end in the catch and return null.
					for(int i=0; i<nl_c.getLength(); i++)
						if(nl_c.item(i).getChildNodes().item(0).getNodeValue().equals("1")) 
							return nl_c.item(i+1).getChildNodes().item(0).getNodeValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Reached when the request failed, no nested root exists, or no n holds "1".
		return null;
	}
	
	/**
	 * Turns any object graph into bytes with Java serialization for Preload.content. It returns
	 * null on an IOException, which includes an object that is not Serializable.
	 */
	public static final byte [] writeXmlEntityByte(Object en){
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		ObjectOutputStream objectOutputStream;
		byte[] byte_data=null;
		try {
			objectOutputStream = new ObjectOutputStream(outputStream);
			objectOutputStream.writeObject(en);
			byte_data = outputStream.toByteArray();
			outputStream.close();
		} catch (IOException e) {
		   e.printStackTrace();
		}
		return byte_data;
	}

	/**
	 * Reverses writeXmlEntityByte; callers cast the result to the type they stored. Any read or
	 * class failure returns null. A null array throws from the ByteArrayInputStream constructor,
	 * which sits outside the try, so that case reaches the caller.
	 */
	public static final Object readXmlEntities(byte [] byteContent){
		Object entities = null;
		ByteArrayInputStream inputStream = new ByteArrayInputStream(byteContent);
		try {
			ObjectInputStream objectInputStream =new ObjectInputStream(inputStream);
			entities = objectInputStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entities;
	}

	/**
	 * Issues a GET that accepts gzip and returns the body stream, wrapped in GZIPInputStream when
	 * the server declares gzip encoding. The caller owns the returned stream and must read and
	 * close it. Null means a null url, no network, a non-200 status or an I/O failure.
	 */
	public static InputStream doGetStream(String url) {
		if (url != null) {
			if(checkNetworkInfo()) {
			HttpGet httpRequest = new HttpGet(url);
			httpRequest.addHeader("Accept-Encoding", "gzip");
			HttpClient httpClient = getHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				int code = httpResponse.getStatusLine().getStatusCode();
				if (code == 200) {
					HttpEntity he = httpResponse.getEntity();
					InputStream is = he.getContent();
					Header contentEncoding = he.getContentEncoding();
					return (contentEncoding!=null && contentEncoding.getValue().contains("gzip")) ? new GZIPInputStream(is) : httpResponse.getEntity().getContent();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// When offline, sends an empty message with what = 1 to the application handler, and
			// the method still returns null.
			App.app.handler.sendEmptyMessage(1);
		}
		}
		return null;
	}

	/**
	 * 用httppost方發請求得到內容
	 * @param url
	 * @return
	 */
	public static String doGet(String url) {
		// Despite the name, this sends a POST with no body. The URL alone carries the request, so
		// every parser that calls it depends on the query string for the request's key.
		if (url != null) {
			if(checkNetworkInfo()) {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.addHeader("Accept-Encoding", "gzip");
			HttpClient httpClient = getHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity he = httpResponse.getEntity();
					InputStream is = he.getContent();
					Header contentEncoding = he.getContentEncoding();
					if(contentEncoding!=null && contentEncoding.getValue().contains("gzip")) {
						String content = "";
						try {
							// If decompression throws, content stays "" and "" is returned rather
							// than null, so a caller's null check passes and its parser then fails
							// on empty input.
							content = readDataForZgip(is, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return content;
					} else {
						// The uncompressed body is decoded by EntityUtils with the charset the
						// entity declares, falling back to the library default; the gzip path
						// always uses UTF-8.
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						return strResult;
					}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
			} else App.app.handler.sendEmptyMessage(1);
		}
		return null;
	}

	/**
	 * 用httppost方發請求得到內容
	 * @param url
	 * @return
	 */
	public static String doUpdate(String url) {
		// Same request and decoding as doGet, but offline it returns null silently with no handler
		// message.
		if (url != null && checkNetworkInfo()) {
			HttpPost httpRequest = new HttpPost(url);
			httpRequest.addHeader("Accept-Encoding", "gzip");
			HttpClient httpClient = getHttpClient();
			try {
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					HttpEntity he = httpResponse.getEntity();
					InputStream is = he.getContent();
					Header contentEncoding = he.getContentEncoding();
					if(contentEncoding!=null && contentEncoding.getValue().contains("gzip")) {
						String content = "";
						try {
							// As in doGet, a decompression failure returns "" instead of null.
							content = readDataForZgip(is, "utf-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						return content;
					} else {
						String strResult = EntityUtils.toString(httpResponse.getEntity());
						return strResult;
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static String readDataForZgip(InputStream is, String charset)
			throws Exception {
		// The whole body is buffered before decoding, so a UTF-8 character split across two
		// 1024-byte reads is still decoded correctly.
		GZIPInputStream in = new GZIPInputStream(is);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		byte[] data = bos.toByteArray();
		bos.close();
		// Both streams are closed only on success; if read throws, the exception propagates and
		// the streams stay open.
		in.close();
		is.close();
		return new String(data, charset);
	}

	/**
	 * 初始化網絡連接和HTTP請求
	 * 
	 * @return HttpClient
	 */
	public static HttpClient getHttpClient() {
		// Builds a new client on every call, so no connections or cookies are shared between
		// requests.
		HttpParams httpParams = new BasicHttpParams();
		// Connecting and waiting for data each give up after 20000 ms, so a stalled server blocks
		// the calling thread for about 20 seconds per phase before an IOException.
		int timeoutConnection = 20000;
		HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection);
		int timeoutSocket = 20000;
		HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
		HttpConnectionParams.setSocketBufferSize(httpParams, 4096);
		HttpClientParams.setRedirecting(httpParams, true);
		// The device model string is sent as the User-Agent header.
		String userAgent = Build.MODEL;
		HttpProtocolParams.setUserAgent(httpParams, userAgent);
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * xml解析方法
	 */
	public static void parseZipDataXml(InputStream is,String nodeName) {
		// Streams one Preload from the input. An element named nodeName supplies usetime, each i
		// becomes one entity, and the key element's text becomes the Preload key. The closing root
		// tag stores it.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			int eventType = parser.getEventType();
			boolean iskey = false;
			String keyValue = null;
			String tagName = "";
			Preload preload = null;
			PreloadDAO preloadDAO=null;
			// A single list and a single Preload serve the whole document, so a second root would
			// store the same Preload again with the list still growing.
			List<XmlEntity> xmlEntities = new ArrayList<XmlEntity>();
			XmlEntity xmlEntity = null;
			parser.setInput(is, "UTF-8");
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					preload = new Preload();
					preloadDAO=new PreloadDAO(App.app);
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equals(nodeName)) {
						// nodeName must carry a numeric usetime attribute; otherwise parseInt
						// throws and nothing is stored.
						preload.useTime = Integer.parseInt(parser.getAttributeValue(null, "usetime"));
					} else if (tagName.equals("i")) {
						xmlEntity = new XmlEntity(1);
					} else if(tagName.equals("key")){
						iskey = true;
					}
					break;
				case XmlPullParser.TEXT:
					String firstString = parser.getText().trim();
					if (!firstString.equals("")) {
						// Non-blank text inside key is kept for the key. All other non-blank text,
						// from any element, is appended to the current entity, and text that comes
						// before the first i finds xmlEntity null and ends the parse.
						if (iskey) {
							keyValue=firstString;
						} else {
							xmlEntity.addEntity(firstString);
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					if(tagName.equals("root")){
						preload.content = writeXmlEntityByte(xmlEntities);
						preloadDAO.add(preload);
						// Breaks right after storing, so the i and key checks below are skipped
						// for the root tag.
						break;
					}
					if (tagName.equals("i")) {
						xmlEntities.add(xmlEntity);
					}else if(tagName.equals("key")){
						// The key must close before root does, or the stored Preload has no key;
						// both placeholders are replaced, _SCRSIZE_ with IntoActivity.getPx() and
						// _APK_ with App.app.apk.
						preload.key=keyValue.replace("_SCRSIZE_", IntoActivity.getPx()).replace("_APK_", App.app.apk);
						iskey = false;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void parseZipDataXml(Context context,InputStream is) {
		byte []b=new byte[1024];
		// Whole bytes first: a character split between two reads decodes only as a whole.
		ByteArrayOutputStream sb=new ByteArrayOutputStream();
		try {
			while(true){
				// A read failure leaves whatever bytes arrived so far, and those are still handed
				// to the parser below.
				int h=is.read(b);
				if(h==-1){
					break;
				}
				sb.write(b,0,h);
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(new ByteArrayInputStream(sb.toByteArray()));
			Element docEle = dom.getDocumentElement();
			NodeList nl = docEle.getElementsByTagName("root");
			if (nl != null && nl.getLength() > 0){
				PreloadDAO preloadDAO=new PreloadDAO(context);
				// Only the first nested root is used; its i rows, key and usetime make a single
				// Preload.
				NodeList node_i = ((Element)nl.item(0)).getElementsByTagName("i");
				int node_i_length = node_i.getLength();
				// The first key element must have a text child; its placeholders are replaced the
				// same way as in the streaming overload.
				String _key=((Element)nl.item(0)).getElementsByTagName("key").item(0).getChildNodes().item(0).getNodeValue().replace("_SCRSIZE_", IntoActivity.getPx()).replace("_APK_", App.app.apk);
				// PreloadDAO.add hashes the key, as the readers' md5(key) expects.
				int time=Integer.parseInt(((Element)((Element)nl.item(0)).getChildNodes().item(5)).getAttribute("usetime"));
				Preload preload = new Preload(_key,time);
				List<XmlEntity> xmlEntities = new ArrayList<XmlEntity>(node_i_length+1);
				for(int j=0; j<node_i_length; j++) {
					NodeList node_i_n = ((Element)node_i.item(j)).getElementsByTagName("n");
					int node_i_n_length = node_i_n.getLength();
					XmlEntity xmlEntity = new XmlEntity(node_i_n_length);
					for(int k=0; k<node_i_n_length; k++) {
						// Only the third n of each i gets the _SCRSIZE_ replacement, and every n
						// must have a text child or the call throws.
						if(k==2){
							xmlEntity.addEntity(node_i_n.item(k).getChildNodes().item(0).getNodeValue().replace("_SCRSIZE_", IntoActivity.getPx()));
						}else {
							xmlEntity.addEntity(node_i_n.item(k).getChildNodes().item(0).getNodeValue());
						}
					}
					xmlEntities.add(xmlEntity);
				}
				preload.content = writeXmlEntityByte(xmlEntities);
				preloadDAO.add(preload);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
}

	/**
	 * 检查网络连接
	 * @return 网络是否可用
	 */
	public static boolean checkNetworkInfo() {
		// Returns true when the mobile or the wifi network is connected or still connecting; a
		// CONNECTING link passes, so a request can still time out afterwards.
		boolean flag = false;
		
		ConnectivityManager conMan = (ConnectivityManager) App.app
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// mobile data network
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo returns null on devices without mobile data, hence the guard.
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

		// wifi
		NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();

		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			return true;
		}

		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			return true;
		}

		return flag;
	}

	/**
	 * 根据n解析xml
	 * 
	 * @param xmlContent
	 * @param nodeKey
	 * @param nodeName
	 * @return
	 */
	public static List<XmlEntity> parseXml(String xmlContent,String nodeKey,String nodeName) {
		// Collects each i element's n texts into an entity, takes usetime from the element named
		// nodeName, and stores the list under nodeKey when root closes. The list is returned even
		// if parsing stopped early, holding the rows read so far.
		List<XmlEntity> xmlEntities=new ArrayList<XmlEntity>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			int eventType = parser.getEventType();
			String tagName = "";
			Preload preloadModel = null;
			XmlEntity xmlEntity1=null;
			parser.setInput(new StringReader(xmlContent));
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					preloadModel = new Preload();
					preloadModel.key = nodeKey;
					// Holds any n that appears before the first i; that entity is never added to
					// the list.
					xmlEntity1 = new XmlEntity(1);
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equals("n")) {
						// nextText moves the parser to the closing n tag and returns the text
						// inside, or an empty string for an empty element.
						xmlEntity1.addEntity(parser.nextText());
					} else if (tagName.equals(nodeName)) {
						preloadModel.useTime = Integer.parseInt(parser.getAttributeValue(null, "usetime"));
					} else if (tagName.equals("i")) {
						xmlEntity1=new XmlEntity(2);
					} 
					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					if ("root".equals(tagName)) {
						preloadModel.content = writeXmlEntityByte(xmlEntities);
						PreloadDAO preloadDAO=new PreloadDAO(App.app);
						preloadDAO.add(preloadModel);
					}if ("i".equals(tagName)) {
						xmlEntities.add(xmlEntity1);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlEntities;
	}
	
	/**
	 * 根据n解析xml
	 * 
	 * @param xmlContent
	 * @return
	 */
	public static XmlEntity parseXmlByN(String xmlContent) {
		// Flattens the document: every n's text, at any depth, is appended in document order to
		// one entity. Structure is ignored, and on a parse error the values read so far are
		// returned.
		XmlEntity xmlEntity=new XmlEntity(2);
			try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				XmlPullParser parser = factory.newPullParser();
				int eventType = parser.getEventType();
				String tagName = "";
				parser.setInput(new StringReader(xmlContent));
				while (eventType != XmlPullParser.END_DOCUMENT) {
					switch (eventType) {
					case XmlPullParser.START_TAG:
						tagName = parser.getName();
						if (tagName.equals("n")) {
							xmlEntity.addEntity(parser.nextText());
						}
						break;
					}
					eventType=parser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xmlEntity;
	}

	/**
	 * xml解析方法
	 */
	public static ArrayList<XmlEntity> parseXml(String xmlContent) {
		// Returns one entity per i holding its n texts in order, without touching the database. An
		// n before the first i throws, so the list returned holds only the rows read before it.
		ArrayList<XmlEntity> xmlEntities=new ArrayList<XmlEntity>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			int eventType = parser.getEventType();
			String tagName = "";
			XmlEntity xmlEntity=null;
			parser.setInput(new StringReader(xmlContent));
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
						if (tagName.equals("i")) {
							xmlEntity = new XmlEntity(2);
						} else if (tagName.equals("n")) {
							xmlEntity.addEntity(parser.nextText());
						}
						break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					if (tagName.equals("i")) {
						xmlEntities.add(xmlEntity);
					}
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlEntities;
	}

	/**
	 * xml第一层的解析方法
	 */
	public static XmlTreeEntity parseXml_Pull(final Context context,final String key,String xmlContent) {
		// Reads a two-part document. The Store element gives usetime and one entity. The Brand
		// element gives one entity per i. The tree lists the Store entity first, then the brand
		// entities in order, and the whole tree is serialized and stored under key when root
		// closes.
		XmlPullParserFactory factory;
		XmlTreeEntity tree = null;
		PreloadDAO preloadDAO = null;
		XmlEntity xmlEntity_1 = null;
		XmlEntity xmlEntity_2 = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			Preload preload = null;
			int eventType = xmlPullParser.getEventType();
			String tagName = "";
			int xmlEntity_tag = 0;
			xmlPullParser.setInput(new StringReader(xmlContent));
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					preload = new Preload();
					preloadDAO = new PreloadDAO(context);
					preload.key = key;
					tree = new XmlTreeEntity();
					break;
				case XmlPullParser.START_TAG:
					tagName = xmlPullParser.getName();
					if (tagName.equals("Store")) {
						preload.useTime = Integer.parseInt(xmlPullParser.getAttributeValue(null, "usetime"));
						// Set before the i and n checks below, so the Store start tag switches
						// later tags into the store section.
						xmlEntity_tag = 1;
					}
					if ("i".equals(tagName) && xmlEntity_tag == 1) {
						// Each i inside Store replaces xmlEntity_1, so only the last store row
						// survives to be added at the closing Store tag.
						xmlEntity_1 = new XmlEntity(8);
					}
					if ("n".equals(tagName) && xmlEntity_tag == 1) {
						xmlEntity_1.addEntity(xmlPullParser.nextText());
					}
					if (tagName.equals("Brand")) {
						// From here on, i and n fill brand entities; the store section's i checks
						// no longer match.
						xmlEntity_tag = 2;
					}
					if ("i".equals(tagName) && xmlEntity_tag == 2) {
						xmlEntity_2 = new XmlEntity(3);
					}
					if ("n".equals(tagName) && xmlEntity_tag == 2) {
						xmlEntity_2.addEntity(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xmlPullParser.getName();
					if ("Store".equals(tagName)) {
						tree.xmlEntities.add(xmlEntity_1);
					}
					// Brand rows are added at each closing i, whereas the store entity is added
					// once at the closing Store tag. Trace: Store with one i holding a, then Brand
					// with i holding b and i holding c, gives entities a, b, c in that order.
					if ("i".equals(tagName) && xmlEntity_tag == 2) {
						tree.xmlEntities.add(xmlEntity_2);
					}
					if ("root".equals(tagName)) {
						// The tree is serialized whole, so XmlTreeEntity must be Serializable for
						// content to be non-null.
						preload.content = writeXmlEntityByte(tree);
						preloadDAO.add(preload);
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tree;
	}

	/**
	 * 生成url 得到bitmap
	 */
	public static Bitmap returnBitMap(String url) {
		// Downloads an image and decodes it; null comes back for a malformed URL, a non-200
		// status, an I/O failure, or bytes BitmapFactory cannot decode.
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return bitmap;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
			if (conn != null) {
				// getResponseCode already sends the request and reads the status line.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					conn.connect();
					InputStream is = conn.getInputStream();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * xml第二层的解析方法
	 */
	public static ArrayList<XmlEntity> parseXml_Pull_2(Context context,String key,String xmlContent) {
		// Active or Store gives usetime and starts the list, each i becomes one entity of its n
		// texts, and the closing root stores the list under key. The return value is null when no
		// Active or Store element appears.
		XmlPullParserFactory factory;
		ArrayList<XmlEntity> entitys = null;
		PreloadDAO preloadDAO = null;
		XmlEntity entity = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			Preload preload = null;
			int eventType = xmlPullParser.getEventType();
			String tagName = "";
			xmlPullParser.setInput(new StringReader(xmlContent));
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					preload = new Preload();
					preloadDAO = new PreloadDAO(context);
					preload.key = key;
					break;
				case XmlPullParser.START_TAG:
					tagName = xmlPullParser.getName();
					if (tagName.equals("Active") || tagName.equals("Store")) {
						// A second Active or Store start would replace the list, dropping rows
						// gathered before it; an i closing before either element finds the list
						// null and ends the parse.
						entitys = new ArrayList<XmlEntity>();
						String usetime=xmlPullParser.getAttributeValue(null, "usetime");
						preload.useTime =Integer.parseInt(usetime);
					}
					if ("i".equals(tagName)) {
						entity = new XmlEntity(12);
					}
					if ("n".equals(tagName)) {
						entity.addEntity(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = xmlPullParser.getName();
					if ("i".equals(tagName)) {
						entitys.add(entity);
					}
					if ("root".equals(tagName)) {
						byte[] a = writeXmlEntityByte(entitys);
						preload.content = a;
						preloadDAO.add(preload);
					}
					break;
				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entitys;
	}

	/**
	 * 解析返回的xml数据 分类专用
	 */
	public static List<XmlEntity> parseXml_Pull_fenlei(Context context,String key,String s) {
		// Category variant: the ProductCategory element supplies usetime and starts the list. Rows
		// are stored only when at least one i was read and the list is non-empty.
		XmlPullParser xmlPullParser=null;
		PreloadDAO pDao=null;
		List<XmlEntity> entitys=null;
		try {
				XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
				xmlPullParser = factory.newPullParser();
				int evnType = xmlPullParser.getEventType();
				String tagName="";
				Preload pre = null;
				XmlEntity xmlent = null;
				xmlPullParser.setInput(new StringReader(s));
				while (evnType != XmlPullParser.END_DOCUMENT) {
					switch (evnType) {
						case XmlPullParser.START_DOCUMENT:
							pre =new Preload();
							pre.key=key;
							break;
						case XmlPullParser.START_TAG:
							tagName=xmlPullParser.getName();
							// Tags are ignored until START_DOCUMENT has created pre.
							if(tagName!=null&&(!tagName.equals(""))&&pre!=null){
								if(tagName.equals("ProductCategory")){
									entitys = new ArrayList<XmlEntity>();
									String usetime = xmlPullParser.getAttributeValue(null, "usetime");
									// new Integer throws NumberFormatException for a missing or
									// non-numeric usetime, which ends the parse with nothing
									// stored.
									pre.useTime =new Integer(usetime);
								}else if(tagName.equals("i")){
									xmlent=new XmlEntity(4);
								}else if(tagName.equals("n")){
									xmlent.addEntity(xmlPullParser.nextText());
								}
								
							}
							break;
						case XmlPullParser.END_TAG:
							String name=xmlPullParser.getName();
							// Until the first i has started, xmlent is null, so closing tags
							// before it, including an early root, are ignored.
							if(pre!=null&& xmlent !=null){
								if(name.equals("i")){
									entitys.add(xmlent);
								}else if(name.equals("root")&&entitys.size()>0){
									pre.content=writeXmlEntityByte(entitys);
									pDao=new PreloadDAO(context);
									pDao.add(pre);
								}
							}
							break;
						default:
							break;
					}
					evnType=xmlPullParser.next();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		return entitys;
	}

	/**
	 * 解析返回的xml数据加密解谜型,品牌专用！
	 */
	public static Object[] parseXml_Pull_fenlei2(Context context,String key) {

		// Brand variant that fetches its own data from DOMAIN plus the encrypted key. It returns a
		// two-element array, the total count followed by the serialized rows, only when rows were
		// stored; otherwise it returns null.
		String keyEncrypt = new JiaMi().encryptor(key, KEY);
		String url = DOMAIN+keyEncrypt;
		XmlPullParser xmlPullParser=null;
		PreloadDAO pDao=null;
		List<XmlEntity> entitys_i=null;
		Object[] objs=null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			xmlPullParser = factory.newPullParser();
			int evnType = xmlPullParser.getEventType();
			String tagName="";
			Preload pre = null;
			XmlEntity xmlent = null;
			// If doGet returns null, the StringReader constructor throws, the catch absorbs it,
			// and null is returned.
			xmlPullParser.setInput(new StringReader(doGet(url)));
			while (evnType != XmlPullParser.END_DOCUMENT) {
				switch (evnType) {
					case XmlPullParser.START_DOCUMENT:
						pre =new Preload();
						pre.key=key;
						break;
					case XmlPullParser.START_TAG:
						tagName=xmlPullParser.getName();
						if(tagName!=null&&(!tagName.equals(""))&&pre!=null){
							if(tagName.equals("Brand"))
							{
								entitys_i = new ArrayList<XmlEntity>();
								String usetime=xmlPullParser.getAttributeValue(null, "usetime");
								pre.useTime=new Integer(usetime);
								
								String total=xmlPullParser.getAttributeValue(null, "total");
								// total is optional; when it is missing or empty, pre.count is
								// left as the Preload constructor set it.
								if(total!=null && !total.equals("")){
									pre.count =new Integer(total);
								}
							}else if(tagName.equals("i")){
								xmlent=new XmlEntity(4);
							}else if(tagName.equals("n")){
								xmlent.addEntity(xmlPullParser.nextText());
							}
						}
						break;
					case XmlPullParser.END_TAG:
						String name=xmlPullParser.getName();
						if(pre!=null&& xmlent !=null){
							if(name.equals("i")){
								entitys_i.add(xmlent);
							}else if(name.equals("root")&&entitys_i.size()>0){
								pre.content=writeXmlEntityByte(entitys_i);
								pDao=new PreloadDAO(context);
								pDao.add(pre);
								// objs is filled only together with the database add, so a
								// non-null result means the rows were stored.
								objs=new Object[2];
								objs[0] = pre.count;
								objs[1] = pre.content;
							}
						}
						break;
					default:
						break;
				}
				evnType=xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return objs;
	}

	/**
	 * Same parsing as the three-argument parseXml_Pull_2, but the XML comes from doGet on DOMAIN
	 * plus the encrypted key. A failed request makes the StringReader constructor throw, and null
	 * is returned.
	 */
	public static ArrayList<XmlEntity> parseXml_Pull_2(Context context,String key) {
		XmlPullParserFactory factory;
		String key_url=new JiaMi().encryptor(key, UrlServer.KEY);
		String url=UrlServer.DOMAIN+key_url;
		ArrayList<XmlEntity>  entitys=null;
		XmlPullParser xmlPullParser ;
		PreloadDAO preloadDAO=null;
		XmlEntity entity=null;
		try {
			factory = XmlPullParserFactory.newInstance();
			xmlPullParser = factory.newPullParser();
			int eventType = xmlPullParser.getEventType();
			String tagName="";
			Preload preload=null;
			xmlPullParser.setInput(new StringReader(doGet(url)));
			while (eventType!=XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					preloadDAO=new PreloadDAO(context);
					preload=new Preload();
					preload.key=key;
					break;
				case XmlPullParser.START_TAG:
					tagName=xmlPullParser.getName();
					if(tagName.equals("Active")||tagName.equals("Store")){
						entitys=new ArrayList<XmlEntity>();
						String usetime=xmlPullParser.getAttributeValue(null, "usetime");
						preload.useTime=Integer.parseInt(usetime);
					}
					if("i".equals(tagName)){
						entity=new XmlEntity(12);
					}
					if("n".equals(tagName)){
						entity.addEntity(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tagName=xmlPullParser.getName();
					if("i".equals(tagName)){
						entitys.add(entity);
					}
					if("root".equals(tagName)){
						byte [] a = writeXmlEntityByte(entitys);
						preload.content=a;
						preloadDAO.add(preload);
					}
					break;
				default:
					break;
				}
				eventType=xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entitys;
	}
	/**
	 * 解析返回的XML数据 ：详细型
	 * 
	 * @return
	 */
	public static ArrayList<XmlEntity> parseXml_Pull_Detail(Context context,String key,String xmlContent) {
		// Same event handling as the three-argument parseXml_Pull_2: Active or Store supplies
		// usetime, each i becomes an entity of its n texts, and the closing root stores the list
		// under key.
		XmlPullParserFactory factory;
		ArrayList<XmlEntity>  entitys=null;
		XmlPullParser xmlPullParser ;
		PreloadDAO preloadDAO=null;
		XmlEntity entity=null;
		try {
			factory = XmlPullParserFactory.newInstance();
			xmlPullParser = factory.newPullParser();
			int eventType = xmlPullParser.getEventType();
			String tagName="";
			Preload preload=null;
			xmlPullParser.setInput(new StringReader(xmlContent));
			while (eventType!=XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					preloadDAO=new PreloadDAO(context);
					preload=new Preload();
					preload.key=key;
					break;
				case XmlPullParser.START_TAG:
					tagName=xmlPullParser.getName();
					// An i that closes before any Active or Store start finds the list null, and
					// the parse ends with nothing stored.
					if(tagName.equals("Active")||tagName.equals("Store")){
						entitys=new ArrayList<XmlEntity>();
						String usetime=xmlPullParser.getAttributeValue(null, "usetime");
						preload.useTime=Integer.parseInt(usetime);
					}
					if("i".equals(tagName)){
						entity=new XmlEntity(12);
					}
					if("n".equals(tagName)){
						entity.addEntity(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tagName=xmlPullParser.getName();
					if("i".equals(tagName)){
						entitys.add(entity);
					}
					if("root".equals(tagName)){
						byte [] a = writeXmlEntityByte(entitys);
						preload.content=a;
						preloadDAO.add(preload);
					}
					break;
				default:
					break;
				}
				eventType=xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entitys;
	}
	
	/**
	 * 解析返回的XML数据
	 * 
	 * @return
	 */
	public static ArrayList<XmlEntity> parseXml_Pull_Search_Results(Context context,String key,String xmlContent) {
		// Same logic again as parseXml_Pull_Detail; the list is null unless an Active or Store
		// element was read.
		XmlPullParserFactory factory;
		ArrayList<XmlEntity>  entitys=null;
		XmlPullParser xmlPullParser ;
		PreloadDAO preloadDAO=null;
		XmlEntity entity=null;
		try {
			factory = XmlPullParserFactory.newInstance();
			xmlPullParser = factory.newPullParser();
			int eventType = xmlPullParser.getEventType();
			String tagName="";
			Preload preload=null;
			xmlPullParser.setInput(new StringReader(xmlContent));
			while (eventType!=XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					preload=new Preload();
					preloadDAO=new PreloadDAO(context);
					preload.key=key;
					break;
				case XmlPullParser.START_TAG:
					tagName=xmlPullParser.getName();
					if(tagName.equals("Active")||tagName.equals("Store")){
						entitys=new ArrayList<XmlEntity>();
						String usetime=xmlPullParser.getAttributeValue(null, "usetime");
						preload.useTime=Integer.parseInt(usetime);
					}
					if("i".equals(tagName)){
						entity=new XmlEntity(12);
					}
					if("n".equals(tagName)){
						entity.addEntity(xmlPullParser.nextText());
					}
					break;
				case XmlPullParser.END_TAG:
					tagName=xmlPullParser.getName();
					if("i".equals(tagName)){
						entitys.add(entity);
					}
					if("root".equals(tagName)){
						byte [] a = writeXmlEntityByte(entitys);
						preload.content=a;
						preloadDAO.add(preload);
					}
					break;
				default:
					break;
				}
				eventType=xmlPullParser.next();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return entitys;
	}

	/**
	 * xml解析方法
	 */
	public static void parseZipXml(String xmlContent) {
		// Stores one Preload from a document string; useTime is not set in this method. The key
		// element's text becomes the key after both placeholder replacements. Each i becomes an
		// entity, and its n texts are added whether blank or not, so columns keep their positions.
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();

			int eventType = parser.getEventType();
			int count = 0;
			String tagName = "";
			PreloadDAO preloadDAO=null;
			Preload preload = new Preload();
			List<XmlEntity> xmlEntities = new ArrayList<XmlEntity>();
			XmlEntity xmlEntity = null;
			parser.setInput(new StringReader(xmlContent));
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					preloadDAO=new PreloadDAO(App.app);
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if(tagName.equals("key")){
						preload.key=parser.nextText().replace("_SCRSIZE_", IntoActivity.getPx()).replace("_APK_", App.app.apk);
					}else if (parser.getName().equals("i")) {
						xmlEntity = new XmlEntity(1);
						count = 0;
					} else if (tagName.equals("n")) {
						String str=parser.nextText();
						if(!str.trim().equals("")){
							// As in parseBrandXml, the third value (count 2) has _SCRSIZE_
							// replaced.
							if(count==2){
								str=str.replace("_SCRSIZE_", IntoActivity.getPx());
							}
							xmlEntity.addEntity(str);
							count ++;
						}else{
							xmlEntity.addEntity(str);
							count ++;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					tagName=parser.getName();
					if (tagName.equals("i")) {
						xmlEntities.add(xmlEntity);
					}
					if(tagName.equals("root")){
						preload.content = writeXmlEntityByte(xmlEntities);
						preloadDAO.add(preload);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches url and returns one two-element array per i, holding its first and second n texts.
	 * An i with a third n throws and ends the parse, returning the pairs read so far; a failed
	 * request returns null.
	 */
	public static List<String[]> parseXml_Pull_AttData(Context context,String url) {
		XmlPullParserFactory factory;
		List<String[]> data = null;
		XmlPullParser xmlPullParser;
		String [] str=null;
		try {
			factory = XmlPullParserFactory.newInstance();
			xmlPullParser = factory.newPullParser();
			int eventType = xmlPullParser.getEventType();
			String tagName="";
			xmlPullParser.setInput(new StringReader(doGet(url)));
			int num=0;
			// Prints the requested URL to standard error on every call.
			System.err.println(url);
			while (eventType!=XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					data = new ArrayList<String[]>();
					break;
				case XmlPullParser.START_TAG:
					tagName=xmlPullParser.getName();
					if(tagName!=null&&"i".equals(tagName)){
						str =new String[2];
						// Resets the slot index for the new pair; an i with only one n leaves the
						// second slot null.
						num=0;
					}else
					if("n".equals(tagName)){
						  str[num]=xmlPullParser.nextText().toString();
						  num++;
					}
					break;
				case XmlPullParser.END_TAG:
					tagName=xmlPullParser.getName();
					if("i".equals(tagName)){
						data.add(str);
					}
					break;
				default:
					break;
				}
				eventType=xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * xml解析方法
	 */
	public static List<XmlEntity> parseXml(String xmlContent,String key) {
		// Like the three-argument parseXml, but usetime comes from Emporium. Each entity joins the
		// list as its i opens, so an i without n still yields an empty entity.
		List<XmlEntity> xmlEntities=new ArrayList<XmlEntity>();
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			int eventType = parser.getEventType();
			String tagName = "";
			Preload preloadModel = null;
			XmlEntity xmlEntity1=null;
			parser.setInput(new StringReader(xmlContent));
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					preloadModel = new Preload();
					preloadModel.key = key;
					// Collects any n before the first i; this entity is never added to the list.
					xmlEntity1 = new XmlEntity(1);
					break;
				case XmlPullParser.START_TAG:
					tagName = parser.getName();
					if (tagName.equals("n")) {
						xmlEntity1.addEntity(parser.nextText());
					} else if (tagName.equals("Emporium")) {
						preloadModel.useTime = Integer.parseInt(parser.getAttributeValue(null, "usetime"));
					}else if(tagName.equals("i")){
						xmlEntity1 = new XmlEntity(1);
						xmlEntities.add(xmlEntity1);
					}
					break;
				case XmlPullParser.END_TAG:
					tagName = parser.getName();
					if ("root".equals(tagName)) {
						preloadModel.content = writeXmlEntityByte(xmlEntities);
						PreloadDAO preloadDAO=new PreloadDAO(App.app);
						preloadDAO.add(preloadModel);
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xmlEntities;
	}

	/**
	 * xml解析方法
	 */
	public static int parseXml_Pull_Att(Context context,String url) {
		// Returns the integer in the first n of the fetched document, ignoring everything else;
		// for example, a document whose first n holds 42 returns 42.
		XmlPullParserFactory factory;
		XmlPullParser xmlPullParser;
		try {
			factory = XmlPullParserFactory.newInstance();
			xmlPullParser = factory.newPullParser();
			int eventType = xmlPullParser.getEventType();
			String tagName="";
			xmlPullParser.setInput(new StringReader(doGet(url)));
			while (eventType!=XmlPullParser.END_DOCUMENT) {
				// getName is null for text and document events, and the name check only matches an
				// n start tag, since its end tag cannot come first.
				tagName=xmlPullParser.getName();
				if(tagName!=null&&tagName.equals("n")){
					return Integer.parseInt(xmlPullParser.nextText());
				}
				eventType=xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Zero covers a failed request, a document without n, and a non-numeric value alike.
		return 0;
	}

}
