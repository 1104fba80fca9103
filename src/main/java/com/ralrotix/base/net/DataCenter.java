/*
 * Runs HTTP requests on thread pools and passes each result to an OnDataReturnListener through a
 * Handler. Each public method creates a new task object that holds that call's url and parameters.
 * It then submits the task's runnable to a shared pool, and HttpManager reports back through the
 * task's OnHttpResultListener. That listener wraps each outcome in a Message with a task-specific
 * what code, and the task's handler calls onDataJsonResult, onDataFileResult, onDataError or
 * onDataTimeOut, always with key 0. shared must run first, because JsonTask's handler reads the
 * stored context.
 */
package com.ralrotix.base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ralrotix.base.util.UtilFile;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 数据中心 开启任务
 */

public class DataCenter {
	/**
	 * Static and set only by the first shared call; every task reads it from here.
	 */
	private static Context context;
	private static DataCenter dataCenter;

	/**
	 * Lazy singleton: the first call stores its context, and later calls return the same instance
	 * and ignore their context argument.
	 */
	public static DataCenter shared(Context context) {
		if (dataCenter == null) {
			dataCenter = new DataCenter(context);
		}
		return dataCenter;
	}

	private DataCenter(Context context) {
		DataCenter.context = context;
	}

	/**
	 * Shared by JSON posts and file downloads; at most 7 run at once, and any extra tasks wait in
	 * the queue.
	 */
	private static ExecutorService executorService = Executors
			.newFixedThreadPool(7);

	private static ExecutorService uploadService = Executors
			.newFixedThreadPool(3);

	public void postJson(OnDataReturnListener listener, String url,
						 Map<String, String> params) {
		new JsonTask(listener).startJson(url, params);
	}

	public void getFile(OnDataReturnListener listener, String url,
						String savePath) {
		new FileTask(listener).startFile(url, savePath);
	}

	public void startUpload(OnDataReturnListener listener, String url,
							Map<String, String> params, String path, String fileName) {
		new FileUploadTask(listener).startUpload(url, params, path, fileName);
	}

	private class JsonTask {
		private OnDataReturnListener listener;
		private String url;
		private Map<String, String> params;
		/**
		 * what codes only need to differ within one task, because each task's handler receives
		 * only its own messages; 1002 means TIMEOUT here and FILE_SUCCEED in FileTask.
		 */
		private final int JSON_SUCCEED = 1000;
		private final int ERROR = 1001;
		private final int TIMEOUT = 1002;

		public JsonTask(OnDataReturnListener listener) {
			this.listener = listener;
		}

		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				new HttpManager(httpResultListener).post(url, params);
			}
		};

		/**
		 * Uses the main looper, so JSON callbacks always run on the main thread, whichever thread
		 * called postJson.
		 */
		private Handler handler = new Handler(context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (listener != null) {
					if (msg.what == JSON_SUCCEED) {
						listener.onDataJsonResult(0, msg.obj.toString());
					} else if (msg.what == ERROR) {
						listener.onDataError(0, msg.obj.toString());
					} else if (msg.what == TIMEOUT) {
						listener.onDataTimeOut(0);
					}
				}
			}
		};

		private OnHttpResultListener httpResultListener = new OnHttpResultListener() {

			@Override
			public void onHttpTimeOut(int key) {
				Message message = handler.obtainMessage(TIMEOUT);
				message.sendToTarget();
			}

			@Override
			public void onHttpSucceed(int key, String result) {
				Message msg = handler.obtainMessage(JSON_SUCCEED);
				msg.obj = result;
				handler.sendMessage(msg);
			}

			@Override
			public void onHttpSucceed(int key, InputStream inputStream) {

			}

			@Override
			public void onHttpError(int key, String error) {
				Message msg = handler.obtainMessage(ERROR);
				msg.obj = error;
				handler.sendMessage(msg);
			}
		};

		/**
		 * The fields are set before execute, and the executor makes them visible to the runnable
		 * on the pool thread.
		 */
		public void startJson(String url, Map<String, String> params) {
			this.url = url;
			this.params = params;
			executorService.execute(runnable);
		}
	}

	private class FileTask {
		private OnDataReturnListener listener;
		private String url;
		private String savePath;
		private final int ERROR = 1001;
		private final int FILE_SUCCEED = 1002;
		private final int TIMEOUT = 1003;

		public FileTask(OnDataReturnListener listener) {
			this.listener = listener;
		}

		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				new HttpManager(httpResultListener).getInputStream(url);
			}
		};

		/**
		 * A Handler built with no looper binds to the looper of the thread that calls getFile, so
		 * download callbacks run on that thread.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (listener != null) {
					if (msg.what == FILE_SUCCEED) {
						listener.onDataFileResult(0, msg.obj.toString());
					} else if (msg.what == ERROR) {
						listener.onDataError(0, msg.obj.toString());
					} else if (msg.what == TIMEOUT) {
						listener.onDataTimeOut(0);
					}
				}
			}

		};

		private OnHttpResultListener httpResultListener = new OnHttpResultListener() {

			@Override
			public void onHttpTimeOut(int key) {
				handler.obtainMessage(TIMEOUT).sendToTarget();
			}

			@Override
			public void onHttpSucceed(int key, String result) {
			}

			@Override
			public void onHttpSucceed(int key, InputStream inputStream) {
				// The stream is saved on the pool thread; success reports savePath through
				// FILE_SUCCEED, and failure reports a fixed message through ERROR.
				boolean isSuc = UtilFile
						.saveFile(inputStream, savePath, false);
				Message msg = handler.obtainMessage();
				if (isSuc) {
					msg.what = FILE_SUCCEED;
					msg.obj = savePath;
				} else {
					msg.what = ERROR;
					msg.obj = "获取失败";
				}
				msg.sendToTarget();
			}

			@Override
			public void onHttpError(int key, String error) {
				handler.obtainMessage(ERROR, error).sendToTarget();
			}
		};

		public void startFile(String url, String savePath) {
			this.url = url;
			this.savePath = savePath;
			executorService.execute(runnable);
		}
	}

	private class FileUploadTask {
		private OnDataReturnListener listener;
		private String url;
		private Map<String, String> params;
		private File file;
		private final int SUCCEED = 1000;
		private final int ERROR = 1001;
		private final int TIMEOUT = 1002;
		private String fileName;

		public FileUploadTask(OnDataReturnListener listener) {
			this.listener = listener;
		}

		private Runnable runnable = new Runnable() {
			@Override
			public void run() {
				new HttpManager(resultListener).postFile(url, params, file,
						fileName);
			}
		};

		private Handler uploadHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (listener != null) {
					if (msg.what == SUCCEED) {
						// A successful upload's response text goes to onDataJsonResult, the same
						// callback that JSON posts use.
						listener.onDataJsonResult(0, msg.obj.toString());
					} else if (msg.what == TIMEOUT) {
						listener.onDataTimeOut(0);
					} else {
						// Any code other than SUCCEED and TIMEOUT ends up here, so ERROR messages
						// reach onDataError with their error text.
						listener.onDataError(0, msg.obj.toString());
					}
				}
			}
		};

		private OnHttpResultListener resultListener = new OnHttpResultListener() {

			@Override
			public void onHttpTimeOut(int key) {
				uploadHandler.obtainMessage(TIMEOUT).sendToTarget();
			}

			@Override
			public void onHttpSucceed(int key, String result) {
				Message message = uploadHandler.obtainMessage();
				message.what = SUCCEED;
				message.obj = result;
				message.sendToTarget();
			}

			@Override
			public void onHttpSucceed(int key, InputStream inputStream) {

			}

			@Override
			public void onHttpError(int key, String error) {
				Message message = uploadHandler.obtainMessage();
				message.what = ERROR;
				message.obj = error;
				message.sendToTarget();
			}
		};

		public void startUpload(String url, Map<String, String> params,
								String path, String fileName) {
			this.url = url;
			this.params = params;
			// The File is only built from the path here; HttpManager.postFile reads it later on
			// the upload pool, which runs at most 3 uploads at once.
			this.file = new File(path);
			this.fileName = fileName;
			uploadService.execute(runnable);
		}
	}
}
