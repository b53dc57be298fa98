// Stand-in for the mail gateway that the editor's Send talks to: the real gateway is a server that
// cannot be had. Java standard library only; listens on this machine only.
//
//   java stubs/Gateway.java [port [outbox [notice]]]      (defaults: 8025, outbox, no notice)
//
// It takes the editor's POST, four strings as jallato.Net1 writes them (to, from, client version,
// document), and answers 400 with the reason when `to` is not an email address. Else it writes one
// mail file into the outbox folder and answers 200, with the notice as the answer's text when one
// was given. The document becomes the mail's body: plain text when it starts with `!`, else an RTF
// document; the editor's line break `°` becomes a line break in both.
import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

public class Gateway
{
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8025;
        Path outbox = Path.of(args.length > 1 ? args[1] : "outbox");
        String notice = args.length > 2 ? args[2] : "";
        Files.createDirectories(outbox);
        AtomicInteger count = new AtomicInteger();

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            int code = 200;
            String answer = notice;
            try (DataInputStream in = new DataInputStream(exchange.getRequestBody())) {
                String to = in.readUTF(), from = in.readUTF(), version = in.readUTF(), text = in.readUTF();
                if (!to.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    code = 400;
                    answer = "Not an email address: '" + to + "'";
                } else {
                    Path mail = outbox.resolve(System.currentTimeMillis() + "-" + count.incrementAndGet() + ".eml");
                    Files.writeString(mail, mail(to, from, version, text));
                    System.out.println("mail for " + to + " in " + mail);
                }
            } catch (IOException e) {
                code = 400;
                answer = "Not a message from the editor: " + e;
            }
            byte[] body = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("gateway on http://localhost:" + port + "/, outbox " + outbox.toAbsolutePath());
    }

    static String mail(String to, String from, String version, String text)
    {
        boolean plain = text.startsWith("!");
        return "From: " + from + "\r\nTo: " + to + "\r\nX-Mailer: word " + version
            + "\r\nSubject: Document\r\nMIME-Version: 1.0\r\nContent-Type: "
            + (plain ? "text/plain; charset=UTF-8" : "application/rtf") + "\r\n\r\n"
            + (plain ? text.substring(1).replace("\u00b0", "\r\n") : rtf(text)) + "\r\n";
    }

    static String rtf(String text)
    {
        StringBuilder s = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Arial;}}\\f0 ");
        for (char c : text.toCharArray()) {
            if (c == '\u00b0') s.append("\\par\r\n");
            else if (c == '\\' || c == '{' || c == '}') s.append('\\').append(c);
            else if (c > 127) s.append("\\u").append((int) c).append('?');
            else s.append(c);
        }
        return s.append('}').toString();
    }
}
