// Stand-in for the hosting platform's part in a call: loads the data file into the store, looks the service up
// through ServiceFactoryImpl, calls its public method with the arguments and prints the result as JSON.
// An argument typed DynamicObject is a JSON row, built as the data file's rows are.
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.DefaultJSONParser;
import com.alibaba.fastjson.parser.JSONToken;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.parser.deserializer.ObjectDeserializer;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DataStore;
import kd.fi.bcm.ServiceFactoryImpl;

public class ServiceHost {

    // an argument typed DynamicObject is read as a JSON row
    static {
        ParserConfig.getGlobalInstance().putDeserializer(DynamicObject.class, new ObjectDeserializer() {
            @SuppressWarnings("unchecked")
            public <T> T deserialze(DefaultJSONParser parser, Type type, Object fieldName) {
                return (T) DataStore.toValue("", parser.parseObject());
            }

            public int getFastMatchToken() {
                return JSONToken.LBRACE;
            }
        });
    }

    public static void main(String[] args) {
        if (args.length < 3) {
            System.err.println("usage: java -jar fi-bcm-mservice.jar DATA.json SERVICE METHOD [ARG...]");
            System.exit(2);
        }
        try {
            System.out.println(JSON.toJSONString(call(args), SerializerFeature.DisableCircularReferenceDetect,
                    SerializerFeature.WriteNonStringKeyAsString));
        } catch (Throwable t) {
            while (t instanceof InvocationTargetException && t.getCause() != null)
                t = t.getCause();
            System.err.println(t.getMessage() == null ? t.toString() : t.getMessage());
            System.exit(1);
        }
    }

    static Object call(String[] args) throws Exception {
        DataStore.load(JSON.parseObject(new String(Files.readAllBytes(Path.of(args[0])), StandardCharsets.UTF_8)));
        Object service = ServiceFactoryImpl.getService(args[1]);
        String[] values = Arrays.copyOfRange(args, 3, args.length);
        // the proxy's methods have lost their generic types: take them from the service's own class
        Method method = Arrays.stream(service.getClass().getSuperclass().getMethods())
                .filter(m -> m.getName().equals(args[2]) && m.getParameterCount() == values.length).findFirst()
                .orElseThrow(() -> new NoSuchMethodException(args[1] + "." + args[2] + " with " + values.length + " arguments"));
        Type[] types = method.getGenericParameterTypes();
        Object[] params = new Object[values.length];
        for (int i = 0; i < values.length; i++)
            params[i] = types[i] == String.class ? values[i] : JSON.parseObject(values[i], types[i]);
        return method.invoke(service, params);
    }
}
