/*
 * Immutable entry of the main menu: a title, the Intent to launch, a drawable resource id and an
 * id, all set once in the constructor and only read afterwards.
 */
package fr.sysato.kiwhipass.android.backend;

import android.content.Intent;

public class MainMenuItem {

	private String title;
	private int id;
	private Intent intent;
	private int iconResource;

	public MainMenuItem(String title, Intent targetActivity, int drawable, int id) {
		this.title = title;
		this.intent = targetActivity;
		this.iconResource = drawable;
		this.id = id;
	}

	public String getTitle() {
		return this.title;
	}

	public Intent getIntent() {
		return this.intent;
	}

	public int getIcon() {

		return this.iconResource;
	}

	public int getId() {
		return this.id;
	}

}
