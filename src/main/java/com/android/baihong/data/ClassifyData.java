package com.android.baihong.data;

import java.util.List;

public class ClassifyData {
	private String cat_id;
	private String name;
	private String image;
	private List<ClassifyData> children;

	public String getCat_id() {
		return cat_id;
	}

	public void setCat_id(String cat_id) {
		this.cat_id = cat_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public List<ClassifyData> getChildren() {
		return children;
	}

	public void setChildren(List<ClassifyData> children) {
		this.children = children;
	}
}
