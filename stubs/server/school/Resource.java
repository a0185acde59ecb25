package school;

import java.util.Base64;

/**
 * Part of the school server stand-in: uploads. A picture or a recorded sound, sent as Base64, is
 * kept, under the kind of upload the app names (avatar, homework ...), and served back at the
 * address the answer gives (http + file).
 */
public class Resource {

	static void register(SchoolServer server) {
		server.register("/service/Resource/UploadImage.svc",
				form -> keep(server, form.containsKey("type") ? form.get("type") : "image", ".jpg", form.get("image")));
		server.register("/service/Resource/UploadSound.svc",
				form -> keep(server, "sound", ".mp3", form.get("sound")));
	}

	private static String keep(SchoolServer server, String kind, String ending, String base64) throws Exception {
		byte[] data = Base64.getMimeDecoder().decode(base64);
		String url = server.keepFile(kind, "upload" + ending, data);
		if (".jpg".equals(ending)) {
			// the small (-1) and middle (-2) sizes that the app shows in lists are the picture itself here
			String path = url.substring(url.indexOf("/upload/"));
			server.store.putFile(path.replace(".jpg", "-1.jpg"), data);
			server.store.putFile(path.replace(".jpg", "-2.jpg"), data);
		}
		int slash = url.lastIndexOf('/') + 1;
		return Accounts.ok().put("http", url.substring(0, slash)).put("file", url.substring(slash)).toString();
	}
}
