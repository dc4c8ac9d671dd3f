// Stand-in for the host: the HTTP client service; its engine reaches only the endpoints served in this process.
package fleet.net

class HttpClientApi {
  fun httpClientEngine(): HttpClientEngine = HttpClientEngine()
}

class HttpClientEngine
