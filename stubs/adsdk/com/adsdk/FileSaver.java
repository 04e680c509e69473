// Stand-in for the outside ad SDK com.adsdk: only the members this project calls.
package com.adsdk;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

public class FileSaver {

	public void savafile(String path, String text) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.e("FileSaver", "cannot write " + path, e);
		}
	}
}
