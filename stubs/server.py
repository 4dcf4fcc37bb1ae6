#!/usr/bin/env python3
"""Stand-in for the app's bases server (apps.townhall.example), on 127.0.0.1 port 80.

POST /coc/getaldeas.php with the form fields town, type and numpage answers, as a JSON array,
page numpage (from 0, five to a page) of the bases in bases.json of that town and type code.
GET /coc/img/NAME.png serves the images in img/. Start it by hand with: python3 stubs/server.py
"""
import json
import os
from http.server import HTTPServer, BaseHTTPRequestHandler
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE = 5


class Handler(BaseHTTPRequestHandler):
    def answer(self, body, kind):
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        if self.path != "/coc/getaldeas.php":
            return self.send_error(404)
        form = parse_qs(self.rfile.read(int(self.headers["Content-Length"])).decode())
        field = lambda name: form.get(name, [""])[0]
        page = int(field("numpage"))
        with open(os.path.join(HERE, "bases.json")) as f:
            bases = [b for b in json.load(f) if b["town"] == field("town") and b["type"] == field("type")]
        rows = [{key: b[key] for key in ("id", "name", "image", "author")} for b in bases]
        self.answer(json.dumps(rows[page * PAGE:(page + 1) * PAGE]).encode(), "application/json")

    def do_GET(self):
        name = os.path.basename(self.path)
        path = os.path.join(HERE, "img", name)
        if not self.path.startswith("/coc/img/") or not os.path.isfile(path):
            return self.send_error(404)
        with open(path, "rb") as f:
            self.answer(f.read(), "image/png")


if __name__ == "__main__":
    HTTPServer(("127.0.0.1", 80), Handler).serve_forever()
