package stubserver;

// Stand-in for the SMS gateway: a code is not sent but printed on the server's console. It is kept
// and checked for real (one code per mobile, valid for 10 minutes, used up once it passes).

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

class Sms {
    static final long TTL = 10 * 60 * 1000L;
    static final Map<String, String> codes = new HashMap<>();
    static final Map<String, Long> sent = new HashMap<>();
    static final Random random = new Random();

    static synchronized void send(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        sent.put(mobile, System.currentTimeMillis());
        System.out.println("[短信] " + mobile + " 验证码: " + code + " (10分钟内有效)");
    }

    static synchronized boolean check(String mobile, String code) {
        Long at = sent.get(mobile);
        if (at == null || System.currentTimeMillis() - at > TTL || !codes.get(mobile).equals(code)) {
            return false;
        }
        codes.remove(mobile);
        sent.remove(mobile);
        return true;
    }

    static synchronized String last(String mobile) {
        return codes.get(mobile);
    }

    static synchronized void clear() {
        codes.clear();
        sent.clear();
    }
}
