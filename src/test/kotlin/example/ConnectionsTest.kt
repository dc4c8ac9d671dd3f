package example

import kotlin.test.Test

class ConnectionsTest {
  @Test
  fun explore() = welcome(Data(supervisors = listOf(Data.Supervisor("ssh", "SSH"), Data.Supervisor("wsl", "WSL", 5)), hosts = listOf(Data.Host("ssh", "box")))) {
    run("click Connections")
    println(run("click moreVertical"))
    println("=== MENU\n" + show())
    println(run("click Edit…"))
    println("=== EDIT\n" + show())
    println(run("type 10.0.0.9"))
    println(run("click OK"))
    println("=== AFTER\n" + show())
    println(run("open box"))
    println("=== HOST\n" + show())
    println(run("click Connect"))
    println("=== CONNECTING\n" + show())
    kotlinx.coroutines.delay(1000)
    println("=== CONNECTED\n" + show())
  }
}
