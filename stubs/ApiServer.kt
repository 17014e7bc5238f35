// Stands in for the app's API server: every endpoint the app calls, for one user, with its state in
// memory, seeded here when it starts. Every POST answers a NetProto.Result. A new red packet appears
// in each open group every newHongBaoSeconds.

import com.google.protobuf.MessageLite
import com.ralreza.prototype.data.proto.HongBaoProto.*
import com.ralreza.prototype.data.proto.NetProto.Result
import com.ralreza.prototype.data.proto.ReadTaskProto.*
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class ApiServer(private val port: Int = 8086, private val newHongBaoSeconds: Long = 30) {
    // rights: grabs left to the user, null until the first query of the group.
    private class Group(val id: Int, val name: String, val endTime: Int, var rights: Int? = null)
    private class Packet(val id: Int, val groupId: Int, val amount: Int, val count: Int, var left: Int = count, var rest: Int = amount, var taken: Boolean = false)
    private class Reading(val id: Int, val title: String, val coins: Int, var done: Boolean = false)

    private val server = HttpServer.create()
    private val timer = Executors.newSingleThreadScheduledExecutor { Thread(it).apply { isDaemon = true } }
    private val now get() = (System.currentTimeMillis() / 1000).toInt()
    private val groups = listOf(Group(1, "Morning packets", now + 3600), Group(2, "Evening packets", now + 7200),
            Group(3, "Yesterday's packets", now - 3600)).associateBy { it.id }
    private val packets = (1..12).associateTo(LinkedHashMap()) { it to Packet(it, 1, 100 * it + 50, 2 + it % 4) }
    private val readings = listOf(Reading(1, "How red packets began", 10), Reading(2, "Saving small coins", 20),
            Reading(3, "Reading every day", 30)).associateBy { it.id }

    fun start() {
        server.bind(InetSocketAddress("127.0.0.1", port), 0)
        server.createContext("/") { exchange ->
            val path = exchange.requestURI.path.removePrefix("/")
            val title = readings[path.removePrefix("read/").toIntOrNull()]?.title
            val reply = if (exchange.requestMethod == "GET") "<html><title>$title</title><h1>$title</h1></html>".toByteArray()
            else answer(path, exchange.requestBody.readAllBytes()).toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        timer.scheduleAtFixedRate({ addPackets() }, newHongBaoSeconds, newHongBaoSeconds, TimeUnit.SECONDS)
    }

    fun stop() {
        timer.shutdownNow()
        server.stop(0)
    }

    @Synchronized
    private fun addPackets() {
        for (group in groups.values.filter { it.endTime > now }) {
            val id = packets.size + 1
            packets[id] = Packet(id, group.id, 500, 5)
        }
    }

    private fun ok(data: MessageLite? = null, code: Int = 1) =
            Result.newBuilder().setCode(code).apply { data?.let { setData(it.toByteString()) } }.build()

    private fun error(code: Int, msg: String) = Result.newBuilder().setCode(code).setMsg(msg).build()

    private fun message(p: Packet) = HongBao.newBuilder().setId(p.id).setAmount(p.amount).setCount(p.count).setLeft(p.left).build()

    @Synchronized
    private fun answer(path: String, body: ByteArray): Result = when (path) {
        "hongBao/getGroupList" -> ok(HongBaoGroup.GroupListResponse.newBuilder().addAllGroups(groups.values.map {
            HongBaoGroup.newBuilder().setId(it.id).setName(it.name).setRemainTime(it.endTime).build()
        }).build())
        "hongBao/qiangWenHao" -> {
            val group = groups[QueryRightRequest.parseFrom(body).groupId]
            when {
                group == null -> error(2001, "no such group")
                group.endTime <= now -> error(2002, "this group has ended")
                group.rights != null -> ok()
                else -> {
                    group.rights = 3
                    ok(QueryRightResponse.newBuilder().setCount(3).build(), 0)
                }
            }
        }
        "hongBao/getList" -> {
            val request = GetListRequest.parseFrom(body)
            val page = packets.values.filter { it.groupId == request.groupId }.reversed().drop((request.page - 1) * 10).take(10)
            ok(HongBao.HongBaoList.newBuilder().addAllHongbaos(page.map { message(it) }).build())
        }
        "hongBao/qiang" -> {
            val packet = packets[QiangHongBaoRequest.parseFrom(body).hongbaoId]
            val group = groups[packet?.groupId]
            when {
                packet == null || group == null -> error(2101, "no such red packet")
                (group.rights ?: 0) <= 0 -> error(2102, "no grab left in this group")
                packet.taken -> error(2103, "you already took this red packet")
                packet.left == 0 -> error(2104, "this red packet is empty")
                else -> {
                    // The last part takes all the rest.
                    val amount = packet.rest / packet.left--
                    packet.rest -= amount
                    packet.taken = true
                    group.rights = group.rights!! - 1
                    ok(QiangHongBaoResponse.newBuilder().setAmount(amount).build())
                }
            }
        }
        "hongBao/getLeast" -> {
            val request = GetLeastRequest.parseFrom(body)
            ok(packets.values.lastOrNull { it.groupId == request.groupId && it.id > request.leastId }?.let { message(it) })
        }
        "reading/getItems" -> ok(ReadingItem.ReadingItemList.newBuilder().addAllItems(readings.values.map {
            ReadingItem.newBuilder().setId(it.id).setTitle(it.title).setBasicUrl("http://127.0.0.1:$port/read/${it.id}").build()
        }).build())
        "reading/getTask" -> readings[GetTaskRequest.parseFrom(body).id]?.let {
            ok(ReadingTask.newBuilder().setId(it.id).setCoins(it.coins).setDone(it.done).build())
        } ?: error(3001, "no such reading task")
        "reading/submit" -> {
            val reading = readings[SubmitTaskRequest.parseFrom(body).id]
            when {
                reading == null -> error(3001, "no such reading task")
                reading.done -> error(3002, "already submitted")
                else -> {
                    reading.done = true
                    ok(SubmitTaskResponse.newBuilder().setCoins(reading.coins).build())
                }
            }
        }
        else -> error(404, "no such endpoint")
    }
}

/** Optional arguments: port, newHongBaoSeconds. */
fun main(args: Array<String>) {
    ApiServer(args.getOrNull(0)?.toInt() ?: 8086, args.getOrNull(1)?.toLong() ?: 30).start()
}
