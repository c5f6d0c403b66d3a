#!/usr/bin/env python3
"""Stand-in for the remote heating service that the app talks to (not the real service).

A small HTTPS server on 127.0.0.1, written from the app's own calls: it issues tokens for the
users of a JSON data file, refuses calls without a valid "user:token" Authorization (403) and
answers the service paths from the data file, changing the data where the app sets values.

    python3 stubs/econet_server.py [--port N] [--data stubs/data.json] [--cert stubs/server.pem]

With port 0 a free port is taken; the first line printed is "PORT <n>".
"""
import argparse
import json
import os
import secrets
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, HERE)

LOCK = threading.Lock()
DATA = {}
TOKENS = {}  # token -> user
HANDLERS = {}  # (family, path) -> function(user, query, device) returning (code, reply)


def handler(path, family=None):
    """Registers a path's answer, for one family of controllers ("em", "gm3") or for all (None)."""
    def register(function):
        HANDLERS[(family, path)] = function
        return function
    return register


def user_devices(user):
    return [d for d in DATA["devices"] if user in d.get("users", [])]


def find_device(user, uid):
    for device in user_devices(user):
        if device["record"][0] == uid:
            return device
    return None


@handler("/service/getMobileCurrentState")
def current_state(user, query, device):
    return 200, {"logged_as": user}


@handler("/service/getMobileDevices")
def devices(user, query, device):
    return 200, {"devices": [d["record"] for d in user_devices(user)]}


@handler("/service/checkStartupInfo")
def startup_info(user, query, device):
    return 200, {"info": DATA.get("notice")}


# The controllers' own paths live beside this file, one module per protocol family.
sys.modules["econet_server"] = sys.modules[__name__]
import em  # noqa: E402,F401
import gm3  # noqa: E402,F401


class Handler(BaseHTTPRequestHandler):
    def reply(self, code, body):
        data = b"" if body is None else json.dumps(body).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_POST(self):
        path = urlsplit(self.path).path
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode())
        user = form.get("username", [""])[0]
        if path != "/token/new.json":
            return self.reply(404, None)
        if user and DATA["users"].get(user) == form.get("password", [""])[0]:
            token = secrets.token_hex(16)
            TOKENS[token] = user
            return self.reply(200, {"user": user, "token": token})
        return self.reply(403, None)

    def do_GET(self):
        url = urlsplit(self.path)
        user, _, token = self.headers.get("Authorization", "").partition(":")
        if not user or TOKENS.get(token) != user:
            return self.reply(403, None)
        query = {k: v[0] for k, v in parse_qs(url.query, keep_blank_values=True).items()}
        device = find_device(user, query.get("uid"))
        family = None if device is None else ("gm3" if "gm3" in device["record"][4] else "em")
        function = HANDLERS.get((family, url.path)) or HANDLERS.get((None, url.path))
        if function is None:
            return self.reply(404, None)
        with LOCK:
            code, body = function(user, query, device)
        self.reply(code, body)

    def log_message(self, fmt, *args):
        sys.stderr.write("stub: " + (fmt % args) + "\n")


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, default=8443)
    parser.add_argument("--data", default=os.path.join(HERE, "data.json"))
    parser.add_argument("--cert", default=os.path.join(HERE, "server.pem"))
    args = parser.parse_args()
    with open(args.data) as f:
        DATA.update(json.load(f))
    for device in DATA["devices"]:
        if isinstance(device.get("data"), str):  # a device's data may stand in a file of its own
            with open(os.path.join(os.path.dirname(args.data), device["data"])) as f:
                device["data"] = json.load(f)
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(args.cert)
    server.socket = context.wrap_socket(server.socket, server_side=True)
    print("PORT %d" % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
