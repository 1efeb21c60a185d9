// Stand-in for the OneDrive SDK's OneDriveClient and its Builder. The drive is a folder of this
// machine named by the system property "onedrive.folder": sign-in succeeds at once when that folder
// exists, items are its files and sub-folders (id = path below the folder, "root" for the folder
// itself), and each file's "@content.downloadUrl" is served over http on 127.0.0.1.
package com.onedrive.sdk.extensions;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.onedrive.sdk.authentication.IAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.IClientConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;

public class OneDriveClient implements IOneDriveClient {
    private static ServerSocket server;
    private final IAuthenticator authenticator;

    private OneDriveClient(IAuthenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public IAuthenticator getAuthenticator() {
        return authenticator;
    }

    @Override
    public DriveRequestBuilder getDrive() {
        return new DriveRequestBuilder();
    }

    public static class Builder {
        private IClientConfig config;

        public Builder fromConfig(IClientConfig config) {
            this.config = config;
            return this;
        }

        public void loginAndBuildClient(Activity activity, ICallback<IOneDriveClient> callback) {
            post(() -> {
                if (root() == null) {
                    callback.failure(new ClientException("No folder in the system property onedrive.folder", null));
                } else {
                    callback.success(new OneDriveClient(config.getAuthenticator()));
                }
            });
        }
    }

    /** Runs the callback on the main thread after the caller returns, as the SDK does. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static File root() {
        String dir = System.getProperty("onedrive.folder");
        return dir != null && new File(dir).isDirectory() ? new File(dir) : null;
    }

    /** The file of an item id, or null if it lies outside the drive folder. */
    static File file(String id) throws IOException {
        File root = root();
        if (root == null) return null;
        File f = "root".equals(id) ? root : new File(root, id);
        String top = root.getCanonicalPath();
        String path = f.getCanonicalPath();
        return path.equals(top) || path.startsWith(top + File.separator) ? f : null;
    }

    static synchronized String downloadUrl(String id) throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(OneDriveClient::serve, "onedrive-files");
            t.setDaemon(true);
            t.start();
        }
        return "http://127.0.0.1:" + server.getLocalPort() + "/" + URLEncoder.encode(id, "UTF-8");
    }

    private static void serve() {
        while (true) {
            try (Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                String[] request = in.readLine().split(" ");
                while (!in.readLine().isEmpty()) {
                    // headers are not needed
                }
                File f = file(URLDecoder.decode(request[1].substring(1), "UTF-8"));
                OutputStream out = s.getOutputStream();
                if (f == null || !f.isFile()) {
                    out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                } else {
                    out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + f.length() + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    Files.copy(f.toPath(), out);
                }
                out.flush();
            } catch (Exception e) {
                if (server.isClosed()) return;
            }
        }
    }
}
