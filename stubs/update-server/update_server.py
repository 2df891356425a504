#!/usr/bin/env python3
# Stand-in for the product's update server (https://updates.example/updateCheck), for local runs and tests only.
# Answers POST /updateCheck as UpdateChecker expects; updateAvailable compares the posted applicationVersion with the latest version.
import argparse, json, ssl, time
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qs

def version_key(v):
	parts = [int(''.join(c for c in p if c.isdigit()) or 0) for p in v.strip().split('.')]
	while parts and parts[-1] == 0:
		parts.pop()
	return parts

class Handler(BaseHTTPRequestHandler):
	def do_POST(self):
		if self.path != '/updateCheck':
			return self.send_error(404)
		body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
		posted = parse_qs(body).get('applicationVersion')
		if not posted:
			return self.send_error(400, 'applicationVersion missing')
		latest = self.server.args
		answer = json.dumps({
			'serverAppId': 'update-server-stand-in',
			'serverAppVersion': '1.0',
			'updateAvailable': version_key(latest.version) > version_key(posted[0]),
			'updateVersion': latest.version,
			'updateTimestamp': int(time.mktime(time.strptime(latest.date, '%Y-%m-%d'))) * 1000,
			'updateDescription': latest.description,
			'updateUrlString': latest.url,
		}).encode('utf-8')
		self.send_response(200)
		self.send_header('Content-Type', 'application/json; charset=UTF-8')
		self.send_header('Content-Length', str(len(answer)))
		self.end_headers()
		self.wfile.write(answer)

parser = argparse.ArgumentParser(description='Stand-in update server for pwMinder.')
parser.add_argument('version', help='latest version, e.g. 0.4.0.1')
parser.add_argument('date', help='its release date, YYYY-MM-DD')
parser.add_argument('description')
parser.add_argument('url', help='download address')
parser.add_argument('--cert', required=True)
parser.add_argument('--key', required=True)
parser.add_argument('--host', default='127.0.0.1')
parser.add_argument('--port', type=int, default=443)
args = parser.parse_args()
time.strptime(args.date, '%Y-%m-%d')
server = HTTPServer((args.host, args.port), Handler)
server.args = args
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(args.cert, args.key)
server.socket = context.wrap_socket(server.socket, server_side=True)
print(f'Update server stand-in on https://{args.host}:{args.port}/updateCheck, latest version {args.version}', flush=True)
server.serve_forever()
