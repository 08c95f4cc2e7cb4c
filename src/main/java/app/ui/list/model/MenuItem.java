package app.ui.list.model;

/**
 * A row of the main menu. The icon is an images.xml key (main_img01 … main_img05) whose last
 * character is the menu number.
 */
public class MenuItem {

	private String title;
	private String subtitle;
	private String icon;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getCode() {
		return icon;
	}

	public String getName() {
		return title;
	}

	public String getCategory() {
		return subtitle;
	}
}
