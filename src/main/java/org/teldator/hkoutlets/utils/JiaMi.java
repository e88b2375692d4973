/*
 * Turns a request string into a URL-friendly token. A SHA1 digest of the password keys RC4, and 9
 * characters of another digest are prepended to the text before encryption. The output is then
 * Base64-encoded, stripped of '=' and passed through disposeEncryptorString, which swaps '+' and
 * '/'.
 */
package org.teldator.hkoutlets.utils;

import java.io.UnsupportedEncodingException;

public class JiaMi {

	public String encryptor(String string,String getPW) {
		SHA1 mySHA1 = new SHA1();
		// A null password falls back to a fixed default.
		if(getPW==null){
			getPW = "12345";
		}
		String momi = mySHA1.getDigestOfString(getPW.getBytes());
		int momi_len = momi.length();
		String jiami = StaticMethod.createStr(mySHA1.getDigestOfString(StaticMethod.createStr(string,momi).getBytes()).substring(0, 9), string);
		// RC4 works on the text's bytes, as the hash above does, so a character past Latin-1 survives.
		byte[] data = jiami.getBytes();
		int jiami_len = data.length;
		// RC4 key schedule
		int[] rndkey = new int[256];
		int[] box = new int[256];
		int i, j;
		for (i = 0; i <= 255; i++) {
			// Key bytes cycle through the digest string; with length n, position i uses character
			// i mod n.
			rndkey[i] = (int) ((momi.charAt(i % momi_len)));
			box[i] = i;
		}

		for (i = 0, j = i; i <= 255; i++) {
			j = (j + box[i] + rndkey[i]) % 256;
			int tmp = box[i];
			box[i] = box[j];
			box[j] = tmp;
		}
		int h;
		String rs = "";
		for (i = 0, j = h = 0; i < jiami_len; i++) {
			h = (h + 1) % 256;
			j = (j + (box[h])) % 256;
			int tmp = box[h];
			box[h] = box[j];
			box[j] = tmp;
			int kk = (box[h] + box[j]) % 256;
			// Each char is 0–255, so the ISO-8859-1 encoding below gives back exactly the RC4
			// bytes.
			rs += (char) ((data[i] & 0xff) ^ (box[kk]));
		}

		try {
			jiami = new Base64().encode(rs.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
		}
		// With '=' removed, the token length need not be a multiple of four.
		while(jiami.indexOf("=")>-1){
			jiami = new StringBuffer(jiami).deleteCharAt(jiami.indexOf('=')).toString();
		}
		jiami=disposeEncryptorString("encrypt", jiami);
		return jiami;
	}
	public String disposeEncryptorString(String string,String encryptor){
					String a ="";
					if(encryptor==null||encryptor.equals("")){
						return a;
					}
					// e.g. "ab+/" becomes "ab_:" in "encrypt" mode, and any other mode reverses
					// it; null or empty input gives "".
					if(string.equals("encrypt")){
							a = encryptor.replace('+', '_').replace('/', ':'); 
					}else{
						a = encryptor.replace('_', '+').replace(':', '/');
					}
					return a;
		}
	
	public static void main( String[] dss ){
        System.out.println(new JiaMi().encryptor("apk:YOUR_APK_KEY,scrsize:640x960,app:soft,act:emporium,met:detail,eid:1","12345"));
		
	}
}
