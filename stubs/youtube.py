"""Stand-in for YouTube's hosts, for the app's tests: www.googleapis.com (the Data API v3 search),
www.youtube.com (get_video_info, and the videoplayback that it points at) and img.youtube.com
(thumbnails), over a catalogue of 60 videos that it makes. It serves 127.0.0.1 on port 443 (TLS)
and port 80; stubs/hosts maps those names here for the test JVM.
python3 stubs/youtube.py DIR certificate: makes DIR/cert.pem, DIR/key.pem and the trust store
DIR/trust.p12 (password changeit). python3 stubs/youtube.py DIR: serves with them (as root)."""
import json, os, ssl, struct, subprocess, sys, threading, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlencode, urlparse

WORDS = ["Cat", "Dog", "Piano", "Guitar", "Dance"]
# The catalogue's order is its relevance; "Music" is in 30 titles, more than a page of 25.
VIDEOS = [{"id": "yt%09d" % i, "title": "%s %s lesson %d" % ("Funny" if i % 2 else "Music", WORDS[i % 5], i),
	"date": i * 29 % 61, "rating": i * 23 % 61, "viewcount": i * 17 % 61} for i in range(60)]
BY_ID = {video["id"]: video for video in VIDEOS}
ORDERS = {"date": lambda v: -v["date"], "rating": lambda v: -v["rating"], "relevance": lambda v: 0,
	"title": lambda v: v["title"], "viewcount": lambda v: -v["viewcount"]}
FORMATS = {"22": ("hd720", 'video/mp4; codecs="avc1.64001F, mp4a.40.2"'), "43": ("medium", 'video/webm; codecs="vp8.0, vorbis"'),
	"36": ("small", 'video/3gpp; codecs="mp4v.20.3, mp4a.40.2"')}


def search(query):
	words = query["q"].lower().split()
	found = [v for v in VIDEOS if all(w in v["title"].lower().split() for w in words)]
	found.sort(key=ORDERS[query.get("order", "relevance").lower()])
	start, count = int(query.get("pageToken", 0)), int(query.get("maxResults", 5))
	answer = {"items": [{"id": {"kind": "youtube#video", "videoId": v["id"]}, "snippet": {"title": v["title"]}}
		for v in found[start:start + count]], "pageInfo": {"totalResults": len(found), "resultsPerPage": count}}
	if start + count < len(found):
		answer["nextPageToken"] = str(start + count)
	return 200, "application/json", json.dumps(answer).encode()


def video_info(query):
	if query.get("video_id") not in BY_ID:
		return 404, "text/plain", b"status=fail&reason=Video+unavailable"
	streams = [urlencode({"quality": quality, "type": type, "itag": itag, "url": "https://www.youtube.com/videoplayback?"
		+ urlencode({"id": query["video_id"], "itag": itag})}) for itag, (quality, type) in FORMATS.items()]
	return 200, "text/plain", urlencode({"status": "ok", "url_encoded_fmt_stream_map": ",".join(streams)}).encode()


def playback(query):
	if query.get("id") not in BY_ID or query.get("itag") not in FORMATS:
		return 404, "text/plain", b"not found"
	return 200, FORMATS[query["itag"]][1].split(";")[0], ("%s itag %s\n" % (query["id"], query["itag"]) * 64).encode()


def thumbnail(path):
	parts = path.split("/")
	if len(parts) != 4 or parts[1] != "vi" or parts[2] not in BY_ID or parts[3] != "sddefault.jpg":
		return 404, "text/plain", b"not found"
	chunk = lambda kind, data: struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data))
	rows = b"".join(b"\0" + b"\x90\xa4\xae" * 64 for _ in range(48))
	return 200, "image/png", (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 64, 48, 8, 2, 0, 0, 0))
		+ chunk(b"IDAT", zlib.compress(rows)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
	def do_GET(self):
		url = urlparse(self.path)
		query = {key: values[0] for key, values in parse_qs(url.query).items()}
		pages = {"/youtube/v3/search": search, "/get_video_info": video_info, "/videoplayback": playback}
		try:
			status, kind, body = pages[url.path](query) if url.path in pages else thumbnail(url.path)
		except (KeyError, ValueError):
			status, kind, body = 400, "text/plain", b"bad request"
		self.send_response(status)
		self.send_header("Content-Type", kind)
		self.send_header("Content-Length", str(len(body)))
		self.end_headers()
		self.wfile.write(body)


if __name__ == "__main__":
	folder = sys.argv[1]
	cert, key, trust = (os.path.join(folder, name) for name in ("cert.pem", "key.pem", "trust.p12"))
	if sys.argv[2:] == ["certificate"]:
		os.makedirs(folder, exist_ok=True)
		if os.path.exists(trust):
			os.remove(trust)
		subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30", "-subj", "/CN=youtube stand-in",
			"-addext", "subjectAltName=DNS:www.googleapis.com,DNS:www.youtube.com,DNS:img.youtube.com", "-keyout", key, "-out", cert], check=True)
		subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "youtube", "-file", cert, "-keystore", trust,
			"-storetype", "PKCS12", "-storepass", "changeit"], check=True)
		sys.exit()
	plain, secure = ThreadingHTTPServer(("127.0.0.1", 80), Handler), ThreadingHTTPServer(("127.0.0.1", 443), Handler)
	context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	context.load_cert_chain(cert, key)
	secure.socket = context.wrap_socket(secure.socket, server_side=True)
	threading.Thread(target=plain.serve_forever, daemon=True).start()
	secure.serve_forever()
