/*
 * Builds the fake configuration and SAML objects used by this package's tests on
 * java.lang.reflect.Proxy. Each call is matched by method name only, so overloads share one answer
 * and arguments are ignored unless the answer is a Function.
 */
package com.sap.security.saml2.commons;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * Test helper: an implementation of an interface whose methods answer by name from the given
 * pairs; a Function answer is applied to the call's arguments, and a missing boolean is false.
 */
final class Stubs {

    private Stubs() {
    }

    @SuppressWarnings("unchecked")
    static <T> T of(Class<T> type, Object... namesAndAnswers) {
        Map<String, Object> answers = new HashMap<String, Object>();
        // Reads the arguments in pairs of name and then answer. An odd count fails with
        // ArrayIndexOutOfBoundsException, and a repeated name keeps its last answer.
        for (int i = 0; i < namesAndAnswers.length; i += 2) {
            answers.put((String) namesAndAnswers[i], namesAndAnswers[i + 1]);
        }
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Object answer = answers.get(method.getName());
            if (answer instanceof Function) {
                // For a method without parameters, the proxy passes null as args, not an empty
                // array.
                return ((Function<Object[], Object>) answer).apply(args);
            }
            // A null returned for a primitive result makes the proxy throw NullPointerException,
            // so a missing boolean becomes false; other primitives, such as hashCode's int, still
            // need an answer.
            if (answer == null && method.getReturnType() == boolean.class) {
                return false;
            }
            if (answer == null && method.getName().equals("toString")) {
                // Gives a readable name such as SAML2LocalProvider, for example in assertion
                // messages, instead of null.
                return type.getSimpleName();
            }
            return answer;
        });
    }
}
