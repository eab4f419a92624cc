package com.ibm.rqm.adapter.library.data;

import java.io.File;
import java.util.List;
import java.util.Properties;

/**
 * A test result as the requester writes it to the server.
 */
public interface ILogResult {

	/**
	 * A file to upload with the result.
	 */
	class Attachment {
		public File file;
		public String contentType;
	}

	/**
	 * A link the result contributes.
	 */
	class LinkContribution {
	}

	List<Attachment> getAttachments();

	/**
	 * Called once per uploaded attachment with the upload's Content-Location. The ids are written
	 * as attachment hrefs on the result.
	 */
	void addAttachmentId(String uuid);

	List<String> getAttachmentIds();

	ResultStateEnum getStatus();

	String getNotes();

	Properties getExecutionVariables();
}
