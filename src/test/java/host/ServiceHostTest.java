/*
 * Runs ServiceHost.main in-process with a data file, a service name, a method name and JSON
 * arguments, then checks the JSON it prints. Both tests go through run, which swaps System.out for
 * the length of the call.
 */
package host;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.junit.jupiter.api.Test;

class ServiceHostTest {

    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        // UTF-8 is set on both the writer and the reader, so the Chinese error text decodes the
        // same under any platform default.
        System.setOut(new PrintStream(answer, true, StandardCharsets.UTF_8));
        try {
            ServiceHost.main(args);
        } finally {
            System.setOut(out);
        }
        return answer.toString(StandardCharsets.UTF_8).trim();
    }

    @Test
    void dynamicObjectArgumentsAreJsonRows() {
        // The arguments after the method name are the context, the head rows, and the entry rows
        // keyed by head id. Only DYN-1 has rows, so it is built while DYN-2 lands in errorMsg.
        JSONObject answer = JSON.parseObject(run("src/test/resources/adjust.json", "AdjustMsService", "buildAdjustWithDynamic",
                "{\"model\":5000000001,\"scenario\":5000000011,\"year\":5000000021,\"period\":5000000031}",
                "[{\"id\":5000000901,\"number\":\"DYN-1\",\"entity\":102},{\"id\":5000000902,\"number\":\"DYN-2\",\"entity\":102}]",
                "{\"5000000901\":[{\"account\":\"1001\",\"debit\":7,\"credit\":0},{\"account\":\"2001\",\"debit\":0,\"credit\":7}]}"));
        assertEquals(true, answer.get("success"), answer.toJSONString());
        assertEquals("[{\"number\":\"DYN-1\",\"id\":5000000901}]", answer.getString("billList"));
        assertEquals("[{\"msg\":\"调整分录没有分录行。\",\"number\":\"DYN-2\"}]", answer.getString("errorMsg"));
    }

    @Test
    void numberKeysAreWrittenAsStrings() {
        // The template map has a numeric key, and the printed answer must show that key quoted.
        String answer = run("src/test/resources/fidm.json", "FIDMMsService", "execute", "{\"action\":\"GETTEMPLATE\",\"input\":\"{\\\"modelId\\\":1}\"}");
        assertTrue(answer.contains("{\"501\":\"Balance\"}"), answer);
    }
}
