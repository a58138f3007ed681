#!/usr/bin/env python3
"""Stand-in for the app's servers (configuration, GDPR, IP and country, test servers, ping,
download, upload, hotspots, packages API), which can't be had here. One small program; every
answer is computed from the request or from the settings file it reads.

    python3 stubs/server.py [--port 8787] [--config stubs/configuration.json]
                            [--router-port 80] [--tls-port 443 --cert CERT --key KEY]

It also answers on --router-port as the WiFi router, whose page the WiFi analyzer downloads. With
--cert and --key it answers HTTPS on --tls-port, for the URLs the app names on other hosts
(https://api.example/isp), which a hosts file points at this machine.
Test hooks: GET /stub/requests lists the POSTs received; PUT /stub/configuration replaces the
settings in memory and DELETE /stub/configuration goes back to the file. A "servers" list in the
settings replaces the one test server (this one) that /servers names otherwise.
"""
import argparse
import hashlib
import json
import os
import ssl
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

CHUNK = b"\0" * 65536
state = {"config_file": None, "override": None, "requests": [], "lock": threading.Lock()}


def configuration():
    if state["override"] is not None:
        return state["override"]
    with open(state["config_file"]) as f:
        return json.load(f)


def settings_hash(section):
    return hashlib.md5(json.dumps(section, sort_keys=True).encode()).hexdigest()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_message(self, fmt, *args):
        print("stub:", self.command, self.path, fmt % args, flush=True)

    def answer(self, code, body=b"", content_type="application/json"):
        if isinstance(body, (dict, list)):
            body = json.dumps(body).encode()
        elif isinstance(body, str):
            body = body.encode()
        self.send_response(code)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def body(self):
        return self.rfile.read(int(self.headers.get("Content-Length", 0) or 0))

    def json_body(self):
        try:
            return json.loads(self.body() or b"{}")
        except ValueError:
            return None

    def record(self, data):
        with state["lock"]:
            state["requests"].append({"path": urlparse(self.path).path, "body": data})

    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        config = configuration()
        if url.path == "/ping":
            self.answer(200, "pong", "text/plain")
        elif url.path == "/download":
            self.download(int(query.get("bytes", ["0"])[0]))
        elif url.path in ("/ip", "/isp"):
            self.answer(200, {"ip": self.client_address[0], "isp": config["provider"], "gdpr": config["gdpr"]})
        elif url.path == "/servers":
            host = self.headers.get("Host", "127.0.0.1")
            self.answer(200, config.get("servers", [{"id": 1, "name": config["server_name"], "url": "http://%s" % host}]))
        elif url.path == "/api/v1/packages":
            name = query.get("name", [""])[0]
            self.answer(200, {"name": name, "url": "/api/v1/packages/%s" % name, "length": len(name)})
        elif url.path == "/stub/requests":
            with state["lock"]:
                self.answer(200, state["requests"])
        elif url.path == "/":
            self.download(int(config.get("router_page_bytes", 1000000)))
        else:
            self.answer(404, {"error": "not found"})

    def download(self, size):
        self.send_response(200)
        self.send_header("Content-Type", "application/octet-stream")
        self.send_header("Content-Length", str(size))
        self.end_headers()
        try:
            while size > 0:
                n = min(size, len(CHUNK))
                self.wfile.write(CHUNK[:n])
                size -= n
        except (BrokenPipeError, ConnectionResetError):
            self.close_connection = True

    def do_POST(self):
        url = urlparse(self.path)
        if url.path == "/upload":
            received, left = 0, int(self.headers.get("Content-Length", 0) or 0)
            while left > 0:
                data = self.rfile.read(min(left, 65536))
                if not data:
                    break
                received, left = received + len(data), left - len(data)
            self.answer(200, {"received": received})
            return
        data = self.json_body()
        if data is None:
            self.answer(400, {"error": "bad json"})
        elif url.path == "/configuration":
            self.configuration(data)
        elif url.path in ("/gdpr", "/hotspot"):
            self.record(data)
            self.answer(201, {"id": len(state["requests"])})
        else:
            self.answer(404, {"error": "not found"})

    def configuration(self, data):
        config = configuration()
        if data.get("p") not in config["apps"]:
            self.answer(404, "404", "text/plain")
            return
        section = config["bst"] if data.get("f") == "bst" else config["general"]
        current = settings_hash(section)
        if data.get("h") == current:
            self.answer(200, "OK", "text/plain")
        else:
            self.answer(200, {"h": current, "c": section})

    def do_PUT(self):
        if urlparse(self.path).path == "/stub/configuration":
            state["override"] = self.json_body()
            self.answer(200, {"ok": True})
        else:
            self.answer(404, {"error": "not found"})

    def do_DELETE(self):
        if urlparse(self.path).path == "/stub/configuration":
            state["override"] = None
            with state["lock"]:
                state["requests"].clear()
            self.answer(200, {"ok": True})
        else:
            self.answer(404, {"error": "not found"})


def main():
    here = os.path.dirname(os.path.abspath(__file__))
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8787)
    parser.add_argument("--config", default=os.path.join(here, "configuration.json"))
    parser.add_argument("--router-port", type=int, default=80)
    parser.add_argument("--tls-port", type=int, default=443)
    parser.add_argument("--cert")
    parser.add_argument("--key")
    args = parser.parse_args()
    state["config_file"] = args.config
    servers = [ThreadingHTTPServer(("127.0.0.1", args.port), Handler)]
    try:
        servers.append(ThreadingHTTPServer(("127.0.0.1", args.router_port), Handler))
    except OSError as e:
        print("stub server: no router on port %d (%s)" % (args.router_port, e), flush=True)
    if args.cert and args.key:
        try:
            tls = ThreadingHTTPServer(("127.0.0.1", args.tls_port), Handler)
            context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
            context.load_cert_chain(args.cert, args.key)
            tls.socket = context.wrap_socket(tls.socket, server_side=True)
            servers.append(tls)
        except OSError as e:
            print("stub server: no HTTPS on port %d (%s)" % (args.tls_port, e), flush=True)
    for server in servers[1:]:
        threading.Thread(target=server.serve_forever, daemon=True).start()
    print("stub server on port %d" % args.port, flush=True)
    servers[0].serve_forever()


if __name__ == "__main__":
    main()
