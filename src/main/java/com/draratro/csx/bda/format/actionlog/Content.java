/*
 * A generic holder that pairs a numeric type id, checked against ContentTypeId codes, with an info
 * payload of any type; both start as null.
 */
package com.draratro.csx.bda.format.actionlog;

public class Content<INFO_CLASS> {

	private Integer typeId;
	private INFO_CLASS info;
	
	public Content(){
		this.typeId = null;
		this.info = null;
	}
	
	public void setInfo (INFO_CLASS info) {
		this.info = info;
	}
	
    public INFO_CLASS getInfo() {
		return info;
	}

    @Restriction(required = true, enumType = ContentTypeId.class)
    public Integer getTypeId() {
		return typeId;
	}

}
