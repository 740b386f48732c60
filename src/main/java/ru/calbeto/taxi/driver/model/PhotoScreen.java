/*
 * Photo-capture screen: parseInfo reads the id, hint, gallery flag and size numbers from info, and
 * the captured Bitmap is attached later through setImage.
 */
package ru.calbeto.taxi.driver.model;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

public final class PhotoScreen extends Screen {

	protected PhotoScreen(JSONObject jsonObject) throws JSONException {
		super(ScreenType.photo, jsonObject);
	}
	
	public void setImage(Bitmap image_arg) {
		image = image_arg;
	}
	
	public boolean gallery;
	public String id;
	public String hint;
	int imgSize;
	int sizeW;
	int sizeH;
	/**
	 * Never filled from JSON; stays null until setImage is called.
	 */
	Bitmap image;
	
	@Override
	protected void parseInfo(JSONObject jsonObject) throws JSONException {
		// Absent keys leave gallery false and the three sizes 0, while id and hint fall back to
		// empty strings; a value of the wrong JSON type throws and the screen is not built.
		if (jsonObject.has("gallery"))
			gallery = jsonObject.getBoolean("gallery");
		if (jsonObject.has("id"))
			id = jsonObject.getString("id");
		else 
			id = "";
		if (jsonObject.has("hint"))
			hint = jsonObject.getString("hint");
		else 
			hint = "";
		if (jsonObject.has("gallery"))
			gallery = jsonObject.getBoolean("gallery");
		if (jsonObject.has("img_size"))
			imgSize = jsonObject.getInt("img_size");
		if (jsonObject.has("size_w"))
			sizeW = jsonObject.getInt("size_w");
		if (jsonObject.has("size_h"))
			sizeH = jsonObject.getInt("size_h");
	}

	public String getId() {
		return id;
	}

	public String getHint() {
		return hint;
	}
	
	public boolean getGallery() {
		return gallery;
	}

	public int getImgSize() {
		return imgSize;
	}

	public int getSizeW() {
		return sizeW;
	}
	
	public int getSizeH() {
		return sizeH;
	}

	public Bitmap getImage() {
		return image;
	}
}
