#!/usr/bin/env python3
"""Stand-in for the streaming panel (https://streaming.example) that the app talks to.

A small HTTPS server, Python standard library only, answering what data.api.XtreamApi,
XtreamRepository (play URLs and their ?check=1 probe) and update.Updater ask for, computed from
the data file stubs/panel.json. Media are stand-ins: progressive files are a generated 2 s WAV
tone, live and event .m3u8 are a sliding live playlist of generated silent MP3 segments, and
pictures are generated one-colour PNGs.

    python3 stubs/panel.py [--data stubs/panel.json] [--port 443]

The key and certificate (target/stub/key.pem, cert.pem) are made by the Maven build
(build/android.sh), which also makes the trust store that the app's JVM is given.
Each request is printed to stdout as "GET <path>"; Ctrl-C or SIGTERM stops it.
"""
import argparse, json, math, os, signal, ssl, struct, sys, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
BASE = "https://streaming.example/"
DATA = {}


def user(q):
    name, password = q.get("username"), q.get("password")
    return next((u for u in DATA["users"] if u["username"] == name and u["password"] == password), None)


def active(q):
    u = user(q)
    return u is not None and u["status"].lower() == "active"


def by_category(items, q, fields):
    cat = q.get("category_id")
    return [dict({k: v for k, v in it.items() if k in fields}, **extra(it))
            for it in items if cat is None or it["category_id"] == cat]


def extra(it):
    """Picture URLs, served by this stub."""
    if "stream_id" in it:
        return {"stream_icon": f"{BASE}img/stream-{it['stream_id']}.png"}
    return {"cover": f"{BASE}img/series-{it['series_id']}.png"}


def vod_info(q):
    vod = next((v for v in DATA["vod_streams"] if str(v["stream_id"]) == q.get("vod_id")), None)
    if vod is None:
        return None
    info = {k: vod.get(k) for k in ("name", "rating", "genre", "duration", "plot")}
    info["movie_image"] = f"{BASE}img/stream-{vod['stream_id']}.png"
    return {"info": info, "movie_data": {"stream_id": vod["stream_id"], "container_extension": vod["container_extension"]}}


def series_info(q):
    s = next((s for s in DATA["series"] if str(s["series_id"]) == q.get("series_id")), None)
    if s is None:
        return None
    info = {k: s.get(k) for k in ("name", "rating", "genre", "plot")}
    info["cover"] = f"{BASE}img/series-{s['series_id']}.png"
    episodes = {season: [{"id": e["id"], "episode_num": e["episode_num"], "title": e.get("title"),
                          "container_extension": e["container_extension"],
                          "info": {"duration": e.get("duration"), "plot": e.get("plot"),
                                   "movie_image": f"{BASE}img/episode-{e['id']}.png"}}
                         for e in eps] for season, eps in s["seasons"].items()}
    return {"info": info, "episodes": episodes}


def events(q):
    source = q.get("source")
    return [{"id": e["id"], "event_time": e["time"], "event_title": e["title"],
             "source_name": e["source_name"], "quality": e.get("quality")}
            for e in DATA["events"] if source is None or e.get("source") == source]


ACTIONS = {
    "get_live_categories": lambda q: DATA["live_categories"],
    "get_vod_categories": lambda q: DATA["vod_categories"],
    "get_series_categories": lambda q: DATA["series_categories"],
    "get_live_streams": lambda q: by_category(DATA["live_streams"], q, ("stream_id", "name")),
    "get_vod_streams": lambda q: by_category(DATA["vod_streams"], q, ("stream_id", "name", "rating", "container_extension")),
    "get_series": lambda q: by_category(DATA["series"], q, ("series_id", "name", "rating")),
    "get_vod_info": vod_info,
    "get_series_info": series_info,
    "get_events": events,
}


def stream_ext(kind, sid):
    """The extension that a play URL of this kind and id must have, or None for an unknown id."""
    if kind == "live":
        return "m3u8" if any(str(s["stream_id"]) == sid for s in DATA["live_streams"]) else None
    if kind == "event":
        return "m3u8" if any(str(e["id"]) == sid for e in DATA["events"]) else None
    if kind == "movie":
        return next((v["container_extension"] for v in DATA["vod_streams"] if str(v["stream_id"]) == sid), None)
    episodes = (e for s in DATA["series"] for eps in s["seasons"].values() for e in eps)
    return next((e["container_extension"] for e in episodes if e["id"] == sid), None)


def wav(seconds=2, rate=8000):
    samples = b"".join(struct.pack("<h", int(8000 * math.sin(2 * math.pi * 440 * i / rate))) for i in range(seconds * rate))
    return (b"RIFF" + struct.pack("<I", 36 + len(samples)) + b"WAVEfmt " +
            struct.pack("<IHHIIHH", 16, 1, 1, rate, rate * 2, 2, 16) + b"data" + struct.pack("<I", len(samples)) + samples)


def mp3_silence(seconds=2):
    # MPEG-1 layer III, 128 kbit/s, 44.1 kHz: 417-byte frames of 1152 samples; zero side info is silence.
    frame = b"\xff\xfb\x90\x00" + bytes(413)
    return frame * int(seconds * 44100 / 1152 + 1)


def live_playlist(sid, seg_seconds=2):
    seq = int(time.time() // seg_seconds)
    lines = ["#EXTM3U", "#EXT-X-VERSION:3", f"#EXT-X-TARGETDURATION:{seg_seconds}", f"#EXT-X-MEDIA-SEQUENCE:{seq - 2}"]
    for n in range(seq - 2, seq + 1):
        lines += [f"#EXTINF:{seg_seconds}.0,", f"{sid}_{n}.mp3"]
    return ("\n".join(lines) + "\n").encode()


def png(name, size=64):
    color = zlib.crc32(name.encode()).to_bytes(4, "big")[:3]
    raw = (b"\0" + color * size) * size
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0)) +
            chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, *args):
        pass

    def send(self, code, body=b"", ctype="application/json"):
        if not isinstance(body, bytes):
            body = json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command == "GET":
            self.wfile.write(body)

    def do_HEAD(self):
        self.do_GET()

    def do_GET(self):
        print(f"{self.command} {self.path}", flush=True)
        url = urlsplit(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        parts = url.path.strip("/").split("/")
        if parts == ["player_api.php"]:
            return self.api(q)
        if parts[0] == "app":
            update = DATA["update"]
            if parts[1:] == ["version.json"]:
                return self.send(200, {"version_code": update["version_code"], "version_name": update["version_name"],
                                       "notes": update["notes"], "url": f"{BASE}app/{os.path.basename(update['file'])}"})
            if parts[1:] == [os.path.basename(update["file"])]:
                with open(os.path.join(ROOT, update["file"]), "rb") as f:
                    return self.send(200, f.read(), "application/vnd.android.package-archive")
        if parts[0] == "img" and len(parts) == 2 and parts[1].endswith(".png"):
            return self.send(200, png(parts[1]), "image/png")
        if len(parts) == 4 and parts[0] in ("live", "movie", "series", "event"):
            return self.play(parts[0], {"username": parts[1], "password": parts[2]}, parts[3], q)
        self.send(404, {"error": "not found"})

    def api(self, q):
        action = q.get("action")
        if action == "get_app_config":
            return self.send(200, DATA["app_config"])
        if action is None:
            u = user(q)
            if u is None:
                return self.send(200, {"user_info": {"auth": 0}})
            return self.send(200, {"user_info": {"auth": 1, "username": u["username"], "status": u["status"], "exp_date": u["exp_date"]},
                                   "server_info": {"url": "streaming.example", "https_port": "443"}})
        if not active(q):
            return self.send(401, {"user_info": {"auth": 0}})
        answer = ACTIONS[action](q) if action in ACTIONS else None
        self.send(200, answer) if answer is not None else self.send(404, {"error": "not found"})

    def play(self, kind, q, name, query):
        sid, _, ext = name.partition(".")
        segment = None
        if kind in ("live", "event") and ext == "mp3" and "_" in sid:
            sid, segment = sid.split("_", 1)
        known = stream_ext(kind, sid)
        if not active(q) or known is None or (segment is None and known != ext):
            return self.send(404, {"error": "not found"})
        if query.get("check") == "1":
            return self.send(200, {"type": "hls" if ext == "m3u8" else ext})
        if segment is not None:
            return self.send(200, mp3_silence(), "audio/mpeg")
        if ext == "m3u8":
            return self.send(200, live_playlist(sid), "application/vnd.apple.mpegurl")
        self.send(200, wav(), "audio/wav")


def main():
    ap = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    ap.add_argument("--data", default=os.path.join(ROOT, "stubs", "panel.json"))
    ap.add_argument("--host", default="127.0.0.1")
    ap.add_argument("--port", type=int, default=443)
    ap.add_argument("--cert", default=os.path.join(ROOT, "target", "stub", "cert.pem"))
    ap.add_argument("--key", default=os.path.join(ROOT, "target", "stub", "key.pem"))
    args = ap.parse_args()
    with open(args.data, encoding="utf-8") as f:
        DATA.update(json.load(f))
    server = ThreadingHTTPServer((args.host, args.port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert, args.key)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    signal.signal(signal.SIGTERM, lambda *_: threading.Thread(target=server.shutdown).start())
    print(f"panel stub listening on https://{args.host}:{args.port} for streaming.example", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    server.server_close()


if __name__ == "__main__":
    sys.exit(main())
