/*
 * The service between the host editor and the language server.
 *
 * The Java in 001_com/src/main/java/com/prirovio/thrift/ is generated from this file with
 * Debian's thrift-compiler 0.17.0, for libthrift 0.17.0:
 *
 *   thrift --gen java -out 001_com/src/main/java 001_com/src/main/thrift/LanguageServer.thrift
 *
 * The generated files are kept in the tree; run the command again after changing this file.
 */
namespace java com.prirovio.thrift

/** One call from either side: serviceName is the method, jsonBody its JSON arguments. */
struct Request {
  /** Set by the pipe transport to match the answer to the call; null in one-shot mode. */
  1: string uuid,
  /** Method name, e.g. "textDocument/completion" or "ping". */
  2: string serviceName,
  /** JSON text of the arguments. */
  3: string jsonBody,
  /** Milliseconds a pipe-transport caller waits for the answer; 0 waits for ever. */
  4: i32 timeout
}

/** The answer to a Request. */
struct Response {
  /** The uuid of the Request answered. */
  1: string requestId,
  /** 200 ok, 403 the handler threw, 500 content assist disabled; 0 when not set. */
  2: i32 status,
  /** JSON text of the result. */
  3: string jsonBody
}

service LanguageServer {
  /** Runs one request. */
  Response execute(1: Request request),
  /** The server's index version (20170821). */
  i32 version(),
  /** Liveness check; answers 0. */
  i32 ping()
}
