// Stand-in for the image host wallpapers.example, which can't be had here: an HTTPS server on this
// machine that answers a GET for each image path in ImagesArray's URLs with a plain placeholder,
// PNG or JPEG as the path's extension says, one solid colour per file name, small for grid paths
// and phone-sized for hd paths. Any other path gets 404. The JVM reaches it through settings
// only: -Djdk.net.hosts.file maps the host to 127.0.0.1, and javax.net.ssl's key and trust store
// hold its self-signed certificate (see pom.xml).
package wallpapers;

import com.branovex.screenpaper.data.ImagesArray;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public final class ImageHost {
    private static HttpsServer server;

    /** Starts the host on 127.0.0.1:443 once for this JVM. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        Set<String> paths = new HashSet<String>();
        ImagesArray images = new ImagesArray();
        for (Field field : ImagesArray.class.getFields()) {
            for (String url : (String[]) field.get(images)) {
                paths.add(URI.create(url).getPath());
            }
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> serve(exchange, paths));
        server.start();
    }

    private static void serve(HttpExchange exchange, Set<String> paths) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (!"GET".equals(exchange.getRequestMethod()) || !paths.contains(path)) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1, path.lastIndexOf('.'));
        boolean jpeg = path.endsWith(".jpg");
        boolean grid = path.contains("/grid/");
        BufferedImage image = new BufferedImage(grid ? 240 : 720, grid ? 240 : 1280, BufferedImage.TYPE_INT_RGB);
        int colour = (name.hashCode() * 0x9E3779B1) >>> 8;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        ImageIO.write(image, jpeg ? "jpeg" : "png", body);
        exchange.getResponseHeaders().set("Content-Type", jpeg ? "image/jpeg" : "image/png");
        exchange.sendResponseHeaders(200, body.size());
        exchange.getResponseBody().write(body.toByteArray());
        exchange.close();
    }
}
