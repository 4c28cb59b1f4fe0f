package app.router;

import static org.junit.Assert.assertEquals;

import com.heytap.epona.Request;
import com.heytap.epona.Response;
import com.heytap.epona.f_2;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;

public class InterceptorChainTest {
    @Test
    public void eachInterceptorPassesOnAndPastTheLastTheCallbackGetsTheError() {
        List<f_2.a_2> chains = new ArrayList<>();
        List<Response> got = new ArrayList<>();
        f_2 pass = chain -> { chains.add(chain); chain.proceed(); };
        new InterceptorChain(Arrays.asList(pass, pass), 0, new Request(), got::add, false).proceed();
        assertEquals(2, chains.size());
        assertEquals(1, got.size());
    }
}
