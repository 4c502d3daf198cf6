/*
 * One instance per upload, built with a context for the progress dialog, the task and a handler;
 * execute() shows the dialog, streams the request body on a worker thread and reports back on the
 * main thread. The body is written by hand: one part per text field through writeField, then the
 * zip part, then the closing boundary. A status of -1 stands for an I/O failure, so onPostExecute
 * treats it like any other status that is not a success.
 */
package cn.teldanor.socialsec.client.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.teldanor.socialsec.client.Constants;
import cn.teldanor.socialsec.client.data.EzidEntity;
import cn.teldanor.socialsec.client.data.TaskInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the task's zip and the person's fields as multipart/form-data, then sends the handler
 * UPLOAD_SUCCESS on status 200 or 201, otherwise UPLOAD_FAILED with the server's message, or a
 * failure text, under "error_msg".
 */
public class HttpMultipartPost extends AsyncTask<Void, Void, Integer> {

	private static final String UPLOAD_URL = DataReader.SERVER_ADDR
			+ "/ezid-socialsec-cert-mobile/upload";

	/**
	 * Must not occur inside any field value or the zip bytes, since multipart parts are split on
	 * this string.
	 */
	private static final String BOUNDARY = "----EzidFormBoundary7MA4YWxkTrZu0gW";

	/**
	 * Multipart headers and part boundaries must be separated by CRLF.
	 */
	private static final String LINE_END = "\r\n";

	private Context context;

	private TaskInfo taskInfo;

	private Handler handler;

	private ProgressDialog pd;

	/**
	 * Set only for a failing status with a readable error body; doInBackground writes it and
	 * onPostExecute reads it afterwards.
	 */
	private String errorMessage;

	public HttpMultipartPost(Context context, TaskInfo taskInfo, Handler handler) {
		this.context = context;
		this.taskInfo = taskInfo;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		pd = ProgressDialog.show(context, "提示", "正在上传认证信息...");
	}

	@Override
	protected Integer doInBackground(Void... params) {
		EzidEntity entity = taskInfo.getUserEntity();
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.setUseCaches(false);
			c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(c.getOutputStream());
			writeField(out, "idcardNum", entity.getIdCardId());
			writeField(out, "validationCode", entity.getValidationCode());
			writeField(out, "certFormId", String.valueOf(entity.getCertFormId()));
			writeField(out, "su", entity.getServiceUnit());
			writeField(out, "mobileNum", entity.getMobileNum());
			writeField(out, "capLocation", entity.getCapLocation());
			// writeField sends a null value as an empty field, so a missing MD5 still produces a
			// part.
			writeField(out, "md5", taskInfo.getZipFileMd5());

			File zip = new File(taskInfo.getZipFilePath());
			out.writeBytes("--" + BOUNDARY + LINE_END);
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
					+ zip.getName() + "\"" + LINE_END);
			out.writeBytes("Content-Type: application/zip" + LINE_END + LINE_END);
			// copy closes the file stream once it has been read to the end.
			copy(new FileInputStream(zip), out);
			// The leading CRLF ends the file part, and the boundary with a trailing -- ends the
			// whole body.
			out.writeBytes(LINE_END + "--" + BOUNDARY + "--" + LINE_END);
			out.close();

			// The request is completed and the status read only after the body stream has been
			// closed.
			int status = c.getResponseCode();
			if (status != 200 && status != 201) {
				// getErrorStream may be null when the server sent no body; errorMessage then stays
				// null.
				InputStream err = c.getErrorStream();
				if (err != null) {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(err, body);
					errorMessage = body.toString("UTF-8").trim();
				}
			}
			return status;
		} catch (IOException e) {
			e.printStackTrace();
			// -1 is never an HTTP status, so it always falls to UPLOAD_FAILED with the default
			// text.
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Integer status) {
		// Guarded so dismiss is called only on a dialog that is still showing.
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		Message msg = handler.obtainMessage();
		if (status == 200 || status == 201) {
			msg.what = Constants.UPLOAD_SUCCESS;
		} else {
			msg.what = Constants.UPLOAD_FAILED;
			Bundle data = new Bundle();
			data.putString(Constants.ERROR_MESSAGE,
					errorMessage == null || errorMessage.length() == 0 ? "上传失败，请稍后重试" : errorMessage);
			msg.setData(data);
		}
		handler.sendMessage(msg);
	}

	private void writeField(DataOutputStream out, String name, String value) throws IOException {
		out.writeBytes("--" + BOUNDARY + LINE_END);
		out.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"" + LINE_END + LINE_END);
		// Values are written as UTF-8 bytes because writeBytes keeps only the low byte of each
		// char and would corrupt Chinese text; names and headers go through writeBytes, so they
		// must stay ASCII.
		out.write((value == null ? "" : value).getBytes("UTF-8"));
		out.writeBytes(LINE_END);
	}

	/**
	 * Reads until end of stream, then closes the input but not the output, which the caller keeps
	 * writing to.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
	}
}
