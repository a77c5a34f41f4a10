package vchat.common.im;

import java.io.File;

import vchat.common.manager.DownloadHelper;
import vchat.common.mvp.IExec;
import vchat.common.mvp.LocaleException;
import vchat.common.mvp.RxTools2Kt;

/**
 * Fetches a message's file (a voice clip) to a path on the device, off the main thread; a file already there
 * is not fetched again.
 */
public class MessageFileDownloadManager {
    public interface IMessageDownload {
        void onSuccess(String path);

        void onFailure(Throwable throwable);

        void onProgress(int done, int total);
    }

    public void download(String url, String filePath, IMessageDownload listener) {
        RxTools2Kt.exec(new IExec<String>() {
            @Override
            public String doInBackground() throws Exception {
                File file = new File(filePath);
                if (!file.exists()) {
                    new DownloadHelper().download(url, file);
                }
                return filePath;
            }

            @Override
            public void onSuccess(String path) {
                listener.onSuccess(path);
            }

            @Override
            public void onError(LocaleException e) {
                listener.onFailure(e);
            }
        });
    }
}
