#!/usr/bin/env python3
"""A small stand-in for the SDK's events collector, a server that can't be had here.

It accepts the JSON list of events that the SDK posts and prints each event on a line.
    python3 stubs/events_collector.py [PORT]      (default port 8099, on 127.0.0.1)
Point the SDK at it with the system property adn.events.url=http://127.0.0.1:PORT/sdk.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            events = json.loads(body)
        except ValueError:
            self.send_response(400)
            self.end_headers()
            return
        for event in events:
            print(json.dumps(event, sort_keys=True), flush=True)
        self.send_response(200)
        self.end_headers()

    def log_message(self, *args):
        pass


port = int(sys.argv[1]) if len(sys.argv) > 1 else 8099
print(f"events collector on http://127.0.0.1:{port}/sdk", flush=True)
HTTPServer(("127.0.0.1", port), Handler).serve_forever()
