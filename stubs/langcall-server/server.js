// Stand-in for the language-call socket.io server (the real one can't be had here), for the example and
// the tests. socket.io does the protocol; this file does the server's part as LangCallManager's calls
// show it. Usage: node server.js [--port N] [--path /socket.io]; prints "listening <port>" when ready.
const { Server } = require("socket.io");
const crypto = require("crypto");
const http = require("http");

const arg = (name, fallback) => {
  const i = process.argv.indexOf(name);
  return i >= 0 ? process.argv[i + 1] : fallback;
};

const sessions = new Set();
const httpServer = http.createServer();
const io = new Server(httpServer, { path: arg("--path", "/socket.io"), maxHttpBufferSize: 1e8 });

// Every namespace is served alike: the client names one after the url.
io.of(/.*/).on("connection", (socket) => {
  // A reconnect that carries a known sessionId keeps that session; anyone else gets a new one.
  let sessionId = socket.handshake.query.sessionId;
  if (!sessionId || !sessions.has(sessionId)) {
    sessionId = crypto.randomUUID();
    sessions.add(sessionId);
    socket.emit("session.created", { sessionId });
  }

  socket.on("session.end", (ack) => {
    sessions.delete(sessionId);
    if (typeof ack === "function") ack({ status: "ended", sessionId });
  });

  // The recorded answer: acked with its size, then the assistant replies with text and audio.
  socket.on("user.response.audio.done", (audio, ack) => {
    const bytes = Buffer.isBuffer(audio) ? audio.length : 0;
    if (typeof ack === "function") ack({ bytes, sessionId });
    socket.emit("assistant.response.text", { text: `heard ${bytes} bytes`, sessionId });
    socket.emit("assistant.response.audio.done", Buffer.alloc(Math.max(1, Math.min(bytes, 16000)), 7));
  });

  // Any other event is acked with what was received.
  socket.onAny((event, ...args) => {
    if (event === "session.end" || event === "user.response.audio.done") return;
    const ack = args.length && typeof args[args.length - 1] === "function" ? args.pop() : null;
    if (ack) ack({ event, received: args[0] === undefined ? null : args[0], sessionId });
  });
});

httpServer.listen(Number(arg("--port", 0)), "127.0.0.1", () => console.log(`listening ${httpServer.address().port}`));
