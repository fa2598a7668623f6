package com.utility;

import java.util.List;

/**
 * Body of a mail service request: who gets the mail and which action it tells of.
 */
public class EmailProps {

	private List<EmailRecipent> recipents;

	private String action;

	private String fileName;

	private boolean toUser;

	public List<EmailRecipent> getRecipents() {
		return recipents;
	}

	public void setRecipents(List<EmailRecipent> recipents) {
		this.recipents = recipents;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public boolean isToUser() {
		return toUser;
	}

	public void setToUser(boolean toUser) {
		this.toUser = toUser;
	}
}
