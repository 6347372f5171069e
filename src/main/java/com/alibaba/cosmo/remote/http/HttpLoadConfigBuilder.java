/*
 * Turns a reflected service method and its annotations into an HttpLoadConfig for each call.
 * doInitialize scans the method once: it finds the host parameter, the request mapping, headers,
 * upload parts and request parameters, settles the effective body kind and parses the URI
 * template. Those fields are then only read by createDataConfig, which resolves the host and
 * delegates to doCreateLoadConfig to build the body or query string, headers and URI from the
 * call's argument array. The scans in doInitialize depend on one another, so their order is fixed,
 * and they must run before any call is built.
 */
package com.alibaba.cosmo.remote.http;

import com.alibaba.cosmo.remote.core.Environment;
import com.alibaba.cosmo.remote.core.SdkUtils;
import com.alibaba.cosmo.remote.core.ServiceContext;
import com.alibaba.cosmo.remote.core.ServiceException;
import com.alibaba.cosmo.remote.core.proxy.InvocationParam;
import com.alibaba.cosmo.remote.httpclient.HttpClientUtils;
import com.alibaba.cosmo.remote.httpclient.HttpMethod;
import com.alibaba.cosmo.remote.invoker.DataLoadConfigBuilder;
import com.alibaba.cosmo.remote.invoker.RawResultHandler;
import com.alibaba.cosmo.remote.loader.http.HttpLoadConfig;
import com.alibaba.cosmo.remote.support.IndexAndValue;
import com.alibaba.cosmo.remote.support.ObjectMapperResolver;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ValueNode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpLoadConfigBuilder extends DataLoadConfigBuilder<HttpLoadConfig> {
    /**
     * Form content type with an explicit UTF-8 charset. It is used for form bodies and as the
     * default Content-Type header on requests that are not entity enclosing.
     */
    protected static final ContentType APPLICATION_FORM_URLENCODED_UTF8 = ContentType.create("application/x-www-form-urlencoded", "UTF-8");

    /**
     * Header-ready text of the form content type, computed once so each call can put it into the
     * header map directly.
     */
    protected static final String APPLICATION_FORM_URLENCODED_UTF8_STR = APPLICATION_FORM_URLENCODED_UTF8.toString();

    private static final Logger LOGGER = LoggerFactory.getLogger(HttpLoadConfigBuilder.class);

    private int requestHostIndex = -1;
    private RequestMapping requestMapping;
    private List<ParamValue> requestHeaders;
    private List<IndexAndValue<UploadFile>> requestMultiparts;
    private List<ParamValue> requestParameters;
    /**
     * Body kind actually used. It can differ from the mapping's body(): uploads force FORM, and
     * AUTO or JSON may be mapped to FORM depending on the HTTP method.
     */
    private RequestBody requestActualBody;
    /**
     * Holds the URI template parsed once at initialization, so each call only substitutes
     * arguments.
     */
    private UriBuilder requestUriBuilder;
    private ObjectMapperResolver objectMapperResolver;
    private TypedRequestParamConvertorResolver typedRequestParamConvertorResolver;

    public HttpLoadConfigBuilder(Method method) {
        super(method);
    }

    public ObjectMapperResolver getObjectMapperResolver() {
        return objectMapperResolver;
    }

    public void setObjectMapperResolver(ObjectMapperResolver objectMapperResolver) {
        this.objectMapperResolver = objectMapperResolver;
    }

    public TypedRequestParamConvertorResolver getTypedRequestParamConvertorResolver() {
        return typedRequestParamConvertorResolver;
    }

    public void setTypedRequestParamConvertorResolver(
            TypedRequestParamConvertorResolver typedRequestParamConvertorResolver) {
        this.typedRequestParamConvertorResolver = typedRequestParamConvertorResolver;
    }

    /**
     * Needs a resolver set through setObjectMapperResolver before any non-simple value, form bean
     * or JSON body is serialized; otherwise the call fails with a NullPointerException.
     */
    protected final ObjectMapper getObjectMapper() {
        return getObjectMapperResolver().getObjectMapper();
    }

    protected final RequestMapping getRequestMapping() {
        return requestMapping;
    }

    protected final List<ParamValue> getRequestHeaders() {
        return requestHeaders;
    }

    protected final List<IndexAndValue<UploadFile>> getRequestMultiparts() {
        return requestMultiparts;
    }

    protected final List<ParamValue> getRequestParameters() {
        return requestParameters;
    }

    protected final RequestBody getRequestActualBody() {
        return requestActualBody;
    }

    /**
     * The order of these assignments matters. findRequestActualBody reads requestMapping and
     * requestMultiparts, findRequestParameters reads requestActualBody for its name check, and
     * createRequestUriBuilder reads requestMapping.
     */
    @Override
    protected void doInitialize() {
        super.doInitialize();
        this.requestHostIndex = findRequestHostIndex();
        this.requestMapping = findRequestMapping();
        this.requestHeaders = findRequestHeaders();
        this.requestMultiparts = findRequestMultiparts();
        this.requestActualBody = findRequestActualBody();
        this.requestParameters = findRequestParameters();
        this.requestUriBuilder = createRequestUriBuilder();
        // Collects the argument indexes of upload parts, so a parameter annotated both @UploadFile
        // and @RequestParam is rejected at initialization rather than being sent twice.
        Set<Integer> checker = new HashSet<>();
        for (IndexAndValue<?> item : this.requestMultiparts) {
            checker.add(item.getIndex());
        }
        for (ParamValue item : this.requestParameters) {
            if (checker.contains(item.getIndex())) {
                throw new IllegalArgumentException(
                        "A parameter can't be marked @UploadFile and @RequestParam at the same time. On "
                                + this.serviceMethod);
            }
        }
    }

    @Override
    protected final Class<? extends RawResultHandler<?, ?>> getRawResultHandlerType() {
        return HttpRawResultHandler.class;
    }

    protected final String findServiceClassRequestMappingUri() {
        RequestMapping m = this.serviceClass.getAnnotation(RequestMapping.class);
        return m == null ? "" : m.value();
    }

    /**
     * Returns null when no resolver has been configured, leaving the parameter without a
     * convertor.
     */
    protected TypedRequestParamConvertor<?> findTypeRequestParamConvertor(Type type) {
        TypedRequestParamConvertorResolver r = getTypedRequestParamConvertorResolver();
        return r == null ? null : r.getTypedRequestParamConvertor(type);
    }

    /**
     * A null or None class means no explicit convertor, so the lookup falls back to one registered
     * for the generic type, which may be null. Otherwise a fresh instance is made through the
     * no-argument constructor, so each annotated parameter gets its own convertor. Construction
     * failures are wrapped in a ServiceException.
     */
    @SuppressWarnings("unchecked")
    protected final RequestParamConvertor<Object> findRequestParamConvertor(Class<?> clazz, Type type) {
        if (clazz == null || clazz == RequestParamConvertor.None.class) {
            return (RequestParamConvertor<Object>) findTypeRequestParamConvertor(type);
        }
        try {
            return (RequestParamConvertor<Object>) clazz.newInstance();
        } catch (Exception ex) {
            throw new ServiceException("Error occur on new convertor: " + clazz, ex);
        }
    }

    /**
     * An empty input becomes the shared immutable empty list. Otherwise the built list is wrapped
     * read-only, so subclasses reading the getters cannot change the scanned metadata.
     */
    static <D> List<D> toUnmodifiableList(List<D> input) {
        return input.isEmpty() ? Collections.emptyList() : Collections.unmodifiableList(input);
    }

    private int findRequestHostIndex() {
        int result = -1;
        Annotation[][] annotations = this.serviceMethod.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation ann : annotations[i]) {
                if (ann instanceof RequestHost) {
                    // A second @RequestHost is recorded as -2, which ends the inner loop, stays
                    // through any later one and is turned into an exception after the scan.
                    if (result != -1) {
                        result = -2;
                        break;
                    } else {
                        result = i;
                    }
                }
            }
        }
        if (result == -2) {
            throw new IllegalArgumentException("The parameter marked by @RequestHost could have but one. On "
                    + this.serviceMethod);
        }
        return result;
    }

    private RequestMapping findRequestMapping() {
        RequestMapping requestMapping = this.serviceMethod.getAnnotation(RequestMapping.class);
        if (requestMapping == null) {
            throw new IllegalArgumentException("Can't find RequestMapping on " + this.serviceMethod);
        }
        if (requestMapping.using() == RequestConvertor.None.class && StringUtils.isBlank(requestMapping.value())
                && StringUtils.isBlank(findServiceClassRequestMappingUri())) {
            throw new IllegalArgumentException("No uri on " + this.serviceMethod);
        }
        return requestMapping;
    }

    /**
     * Values of these types go into name/value pairs through toString instead of being serialized
     * to JSON first.
     */
    protected boolean isSimpleType(Object data) {
        return data instanceof Number ||
                data instanceof String ||
                data instanceof Character ||
                data instanceof Boolean;
    }

    /**
     * Types that cannot be spread into named fields. Such a parameter needs an explicit name
     * unless a convertor reshapes its value.
     */
    protected boolean nonUnwrappedBeanType(Class<?> type) {
        return SdkUtils.isSimpleValueType(type) || type.isArray() || Collection.class.isAssignableFrom(type);
    }

    /**
     * An empty header name is allowed only for bean-like types or with a convertor. At call time
     * such a value is spread into one header per JSON field. Duplicate names are only logged, and
     * in createHttpHeaders the later value replaces the earlier one.
     */
    private List<ParamValue> findRequestHeaders() {
        Class<?>[] types = this.serviceMethod.getParameterTypes();
        Type[] gtypes = this.serviceMethod.getGenericParameterTypes();
        Annotation[][] annotations = this.serviceMethod.getParameterAnnotations();
        Set<String> checker = new HashSet<>(annotations.length);
        List<ParamValue> headers = new ArrayList<>(annotations.length);
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation ann : annotations[i]) {
                if (ann instanceof RequestHeader) {
                    RequestHeader header = (RequestHeader) ann;
                    String value = header.value();
                    RequestParamConvertor<Object> c = findRequestParamConvertor(header.using(), gtypes[i]);
                    if (value.isEmpty() && c == null && nonUnwrappedBeanType(types[i])) {
                        throw new IllegalArgumentException("The simple type parameter have no name. On "
                                + this.serviceMethod);
                    }
                    headers.add(new ParamValue(i, value, c));
                    // Empty names are left out of the duplicate check because they do not name a
                    // single header.
                    if (!value.isEmpty() && !checker.add(value)) {
                        LOGGER.warn("Duplicated header: " + value + ". On " + this.serviceMethod);
                    }
                }
            }
        }
        return toUnmodifiableList(headers);
    }

    static boolean isMultipartResource(Class<?> type) {
        return File.class.isAssignableFrom(type) ||
                InputStream.class.isAssignableFrom(type) ||
                UploadFileParam.class.isAssignableFrom(type) ||
                (byte[].class == type);
    }

    /**
     * Collects upload parts in parameter order. Each one must have an accepted type and a
     * non-empty part name, or initialization fails.
     */
    private List<IndexAndValue<UploadFile>> findRequestMultiparts() {
        Class<?>[] types = this.serviceMethod.getParameterTypes();
        Annotation[][] annotations = this.serviceMethod.getParameterAnnotations();
        List<IndexAndValue<UploadFile>> uploads = new ArrayList<>(annotations.length);
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation annotation : annotations[i]) {
                if (annotation instanceof UploadFile) {
                    if (!isMultipartResource(types[i])) {
                        throw new IllegalArgumentException("Illegal type of parameter marked by @UploadFile. On "
                                + this.serviceMethod);
                    }
                    if (((UploadFile) annotation).value().isEmpty()) {
                        throw new IllegalArgumentException("The parameter marked UploadFile have no name. On "
                                + this.serviceMethod);
                    }
                    uploads.add(new IndexAndValue<>(i, (UploadFile) annotation));
                }
            }
        }
        return toUnmodifiableList(uploads);
    }

    /**
     * Derives the effective body kind. Any upload part forces FORM, and declaring JSON only adds a
     * warning. AUTO becomes JSON on entity-enclosing methods and FORM otherwise. An explicit JSON
     * on a method without an entity becomes FORM, because the content is then sent as a query
     * string. For example, AUTO on a method that is not entity enclosing yields FORM.
     */
    private RequestBody findRequestActualBody() {
        HttpMethod httpMethod = this.requestMapping.method();
        RequestBody actualBody = this.requestMapping.body();
        if (!this.requestMultiparts.isEmpty()) {
            if (actualBody == RequestBody.JSON) {
                LOGGER.warn("Using UploadFile the RequestBody will changed to FORM automatically. On {}", this.serviceMethod);
            }
            actualBody = RequestBody.FORM;
        } else if (actualBody == RequestBody.AUTO) {
            actualBody = httpMethod.isEntityEnclosing() ? RequestBody.JSON : RequestBody.FORM;
        } else if (actualBody == RequestBody.JSON && !httpMethod.isEntityEnclosing()) {
            actualBody = RequestBody.FORM;
            LOGGER.warn("Using RequestBody[JSON] on not entity enclosing request. On {}", this.serviceMethod);
        }
        return actualBody;
    }

    private List<ParamValue> findRequestParameters() {
        Class<?>[] types = this.serviceMethod.getParameterTypes();
        Type[] gtypes = this.serviceMethod.getGenericParameterTypes();
        Annotation[][] annotations = this.serviceMethod.getParameterAnnotations();
        List<ParamValue> parameters = new ArrayList<>(annotations.length);
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation ann : annotations[i]) {
                if (ann instanceof RequestParam) {
                    RequestParam param = (RequestParam) ann;
                    String value = param.value();
                    RequestParamConvertor<Object> c = findRequestParamConvertor(param.using(), gtypes[i]);
                    parameters.add(new ParamValue(i, value, c));
                }
            }
        }
        if (this.requestActualBody == RequestBody.FORM || parameters.size() > 1) {
            for (ParamValue p : parameters) {
                if (p.getValue().isEmpty() && p.getConvertor() == null
                        && nonUnwrappedBeanType(types[p.getIndex()])) {
                    throw new IllegalArgumentException("The simple type parameter have no name. On "
                            + this.serviceMethod);
                }
            }
        }
        return toUnmodifiableList(parameters);
    }

    /**
     * Splits the URI template at each {...} placeholder. Each fragment keeps the literal text
     * before its placeholder, the text after the last placeholder becomes the postfix, and
     * hasQuery records whether the template already contains '?'.
     */
    private class UriBuilder {

        private final String uri;
        private final boolean hasQuery;
        private final List<Fragment> fragments;
        private final String postfix;

        private UriBuilder(String uri) {
            this.uri = uri;
            int queryIndex = uri.indexOf('?');
            this.hasQuery = queryIndex != -1;
            // Matches a brace pair with no '}' inside, so nested braces are not supported.
            Pattern pattern = Pattern.compile("\\{[^}]*\\}");
            Matcher matcher = pattern.matcher(uri);
            if (!matcher.find()) {
                this.postfix = null;
                this.fragments = Collections.emptyList();
            } else {
                this.fragments = new ArrayList<>(3);
                // With no '?' in the template, MAX_VALUE makes every placeholder count as a path
                // placeholder.
                if (queryIndex == -1) {
                    queryIndex = Integer.MAX_VALUE;
                }
                String prefix = uri.substring(0, matcher.start());
                // onQuery is true when the placeholder starts after '?'. For "/a/{0}?x={1}" the
                // '?' is at 6, so the first fragment is ("/a/", "{0}", false) and the second is
                // ("?x=", "{1}", true), with no postfix because the last match ends at the
                // string's end.
                this.fragments.add(new Fragment(prefix, matcher.group(), matcher.start() > queryIndex));
                int start = matcher.end();
                while (matcher.find()) {
                    prefix = uri.substring(start, matcher.start());
                    this.fragments.add(new Fragment(prefix, matcher.group(), matcher.start() > queryIndex));
                    start = matcher.end();
                }
                if (start < uri.length()) {
                    this.postfix = uri.substring(start);
                } else {
                    this.postfix = null;
                }
            }
        }

        /**
         * Joins the extra query after the template, using '&' when the template already has '?'.
         * For example "/a?x=1" with "y=2" gives "/a?x=1&y=2". The StringBuilder capacities are
         * only size hints.
         */
        public String build(Object[] arguments, String query) {
            boolean emptyQuery = query.isEmpty();
            boolean emptyFragment = this.fragments.isEmpty();
            if (emptyFragment && emptyQuery) {
                // Without placeholders or query, the stored template string itself is returned.
                return this.uri;
            } else if (emptyFragment) {
                StringBuilder builder = new StringBuilder(this.uri.length() + query.length() + 1);
                return builder.append(this.uri).append(this.hasQuery ? '&' : '?').append(query).toString();
            } else {
                StringBuilder builder = null;
                if (emptyQuery) {
                    builder = new StringBuilder(this.uri.length() + 10);
                } else {
                    builder = new StringBuilder(this.uri.length() + 11 + query.length());
                }
                int s = fragments.size();
                // Fragments are appended in template order. Their prefixes hold all the literal
                // text between placeholders, so fragments plus postfix rebuild the whole template
                // with arguments substituted.
                for (int i = 0; i < s; i++) {
                    fragments.get(i).append(builder, arguments);
                }
                if (postfix != null) {
                    builder.append(postfix);
                }
                if (!emptyQuery) {
                    builder.append(this.hasQuery ? '&' : '?').append(query);
                }
                return builder.toString();
            }
        }
    }

    /**
     * Reads a placeholder as an argument index, optionally followed by a nested property path, and
     * ignores anything from the first ':' on. For example "{1.user.name:x}" gives index 1 and
     * property "user.name". A non-numeric index throws NumberFormatException while the URI is
     * parsed at initialization.
     */
    private class Fragment {
        private final String prefix;
        private final String variable;
        private final boolean onQuery;
        private final int index;
        private final String property;

        public Fragment(String prefix, String variable, boolean onQuery) {
            this.prefix = prefix;
            this.onQuery = onQuery;
            this.variable = variable;
            String param = variable.substring(1, variable.length() - 1).split(":")[0];
            int dotIndex = param.indexOf('.');
            if (dotIndex < 0) {
                this.index = Integer.parseInt(param);
                this.property = null;
            } else {
                this.index = Integer.parseInt(param.substring(0, dotIndex));
                this.property = param.substring(dotIndex + 1);
            }
        }

        /**
         * Fetches the argument, or its nested property through PropertyUtils, and encodes its
         * text. A null becomes "" inside the query but the literal "null" in the path. URLEncoder
         * form-encodes spaces as '+', so they are rewritten to %20: "a b" becomes "a%20b". A
         * literal '+' was already encoded as %2B, so the rewrite does not touch it.
         */
        private String toPathParam(Object[] arguments) throws Exception {
            Object argument = arguments[this.index];
            if (this.property != null) {
                argument = PropertyUtils.getProperty(argument, this.property);
            }
            String result;
            if (argument == null) {
                result = this.onQuery ? "" : "null";
            } else {
                result = argument.toString();
                result = URLEncoder.encode(result, "UTF-8").replaceAll("\\+", "%20");
            }
            return result;
        }

        /**
         * Any property lookup or encoding failure is rethrown as a ServiceException naming the
         * placeholder text.
         */
        public void append(StringBuilder builder, Object[] arguments) {
            String parameter = null;
            try {
                parameter = toPathParam(arguments);
            } catch (Exception ex) {
                throw new ServiceException("Error occur on resolving path argument: " + this.variable, ex);
            }
            builder.append(this.prefix).append(parameter);
        }
    }

    /**
     * The class-level mapping value is the prefix and the method-level value follows it, joined
     * through HttpClientUtils.joinUrl.
     */
    private UriBuilder createRequestUriBuilder() {
        String prefix = findServiceClassRequestMappingUri();
        return new UriBuilder(HttpClientUtils.joinUrl(prefix, this.requestMapping.value()));
    }

    /**
     * An upload argument counts as empty when the static UploadFileParam check says so, or when it
     * is an UploadFileParam that reports itself empty.
     */
    private static boolean isEmptyMultipartData(Object data) {
        return UploadFileParam.isEmpty(data) || (data instanceof UploadFileParam && ((UploadFileParam) data).isEmpty());
    }

    /**
     * Returns 0 when the method has no upload parameters, 1 when it has some but every argument
     * for them is empty in this call, and 2 when at least one is non-empty. Only 2 leads to a
     * multipart body. With 1 the request falls back to the form body, because any upload parameter
     * already forces FORM.
     */
    public int getMultipartRequestFlag(Object[] arguments) {
        int result = 0;
        if (!this.requestMultiparts.isEmpty()) {
            result = 1;
            int l = this.requestMultiparts.size();
            for (int i = 0; i < l; i++) {
                Object data = arguments[this.requestMultiparts.get(i).getIndex()];
                if (!isEmptyMultipartData(data)) {
                    result = 2;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A new convertor is created on each call. Both instantiation failures and exceptions thrown
     * by convert are wrapped in a ServiceException.
     */
    protected final HttpLoadConfig convertHttpLoadConfig(Class<?> convertorClass, Object[] arguments) {
        try {
            return ((RequestConvertor) convertorClass.newInstance()).convert(serviceMethod, arguments);
        } catch (Exception ex) {
            throw new ServiceException("Error occur on execute convertor: " + convertorClass, ex);
        }
    }

    /**
     * Same per-call instantiation and wrapping as convertHttpLoadConfig, but the convertor yields
     * only the request entity.
     */
    protected final HttpEntity convertHttpEntity(Class<?> convertorClass, Object[] arguments) {
        try {
            return ((RequestEntityConvertor) convertorClass.newInstance()).convert(serviceMethod, arguments);
        } catch (Exception ex) {
            throw new ServiceException("Error occur on execute entity convertor: " + convertorClass, ex);
        }
    }

    private String findHttpRequestHostFromArgument(Object[] arguments) {
        return this.requestHostIndex == -1 ? null : arguments[this.requestHostIndex].toString();
    }

    protected String findHttpInvokedHost(Object[] arguments, ServiceContext context) {
        String host = findHttpRequestHostFromArgument(arguments);
        if (host == null) {
            HttpInvokerEnvironment moduleEnv = (HttpInvokerEnvironment) context.findEnvironment(serviceClass);
            host = moduleEnv.getHost();
        }
        if (host == null) {
            Environment globalEnv = context.getEnvironment();
            if (globalEnv instanceof HttpInvokerEnvironment) {
                host = ((HttpInvokerEnvironment) globalEnv).getHost();
            }
        }
        if (StringUtils.isEmpty(host)) {
            throw new ServiceException("Can't find host for service: " + this.serviceClass);
        }
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    protected String findHttpUri(Object[] arguments, String query) {
        return this.requestUriBuilder.build(arguments, query);
    }

    /**
     * Emits one pair per array element, all under the same name: scalars as their text, nested
     * values as JSON text. For example name "ids" with [1,2] gives ids=1 and ids=2.
     */
    private void assembleNameArrayValuePair(String name, ArrayNode array, List<NameValuePair> result) {
        int size = array.size();
        for (int i = 0; i < size; i++) {
            JsonNode node = array.get(i);
            if (node instanceof ValueNode) {
                result.add(new BasicNameValuePair(name, node.asText()));
            } else if (node instanceof NullNode) {
                result.add(new BasicNameValuePair(name, ""));
            } else {
                result.add(new BasicNameValuePair(name, node.toString()));
            }
        }
    }

    /**
     * A null value adds no pair. Simple values need a name and use toString. Anything else is
     * serialized to JSON. A named value that serializes to a JSON string has its surrounding
     * quotes stripped, so "\"RED\"" becomes RED. A named array is repeated per element when
     * expanded. Any other named value goes in as raw JSON text. An unnamed value must serialize to
     * a JSON object, and each of its fields becomes a pair.
     */
    private void assembleNameValuePair(String name, Object value, boolean expanded, List<NameValuePair> result) {
        if (value == null) {
            return;
        }
        if (isSimpleType(value)) {
            if (name.isEmpty()) {
                throw new ServiceException("Property without name must be a property bean");
            }
            result.add(new BasicNameValuePair(name, value.toString()));
            return;
        }
        ObjectMapper objectMapper = getObjectMapper();
        String content;
        try {
            content = objectMapper.writeValueAsString(value);
        } catch (IOException ex) {
            throw new ServiceException("Error occur on analyzing form entity", ex);
        }
        if (!name.isEmpty()) {
            if (content.startsWith("\"")) {
                result.add(new BasicNameValuePair(name, content.substring(1, content.length() - 1)));
            } else if (expanded && content.startsWith("[")) {
                JsonNode array;
                try {
                    array = objectMapper.reader().readTree(content);
                } catch (IOException ex) {
                    throw new ServiceException("Error occur on analyzing form entity", ex);
                }
                assembleNameArrayValuePair(name, (ArrayNode) array, result);
            } else {
                LOGGER.trace("Not a simple object: " + value);
                result.add(new BasicNameValuePair(name, content));
            }
        } else {
            if (!content.startsWith("{")) {
                throw new ServiceException("Property without name must be a property bean");
            }
            JsonNode node;
            try {
                node = objectMapper.reader().readTree(content);
            } catch (IOException ex) {
                throw new ServiceException("Error occur on analyzing form entity", ex);
            }
            // Spreads an unnamed bean into one pair per top-level JSON field. Arrays are repeated
            // per element only when expanded, and nested objects are kept as JSON text.
            Iterator<Map.Entry<String, JsonNode>> itr = node.fields();
            while (itr.hasNext()) {
                Map.Entry<String, JsonNode> entry = itr.next();
                node = entry.getValue();
                if (node instanceof ValueNode) {
                    result.add(new BasicNameValuePair(entry.getKey(), node.asText()));
                } else if (node instanceof NullNode) {
                    result.add(new BasicNameValuePair(entry.getKey(), ""));
                } else if (expanded && node instanceof ArrayNode) {
                    assembleNameArrayValuePair(entry.getKey(), (ArrayNode) node, result);
                } else {
                    result.add(new BasicNameValuePair(entry.getKey(), node.toString()));
                }
            }
        }
    }

    /**
     * The convertor runs before the null check in the private overload, so a convertor can turn a
     * null argument into a value that is sent.
     */
    protected final void assembleNameValuePair(ParamValue pv, Object[] arguments, boolean expanded, List<NameValuePair> result) {
        RequestParamConvertor<Object> c = pv.getConvertor();
        Object value = arguments[pv.getIndex()];
        if (c != null) {
            value = c.convert(value);
        }
        assembleNameValuePair(pv.getValue(), value, expanded, result);
    }

    /**
     * expanded is false here, so array values become a single JSON-text header rather than
     * repeated headers. Returns null when there are no header parameters or none of them yields a
     * pair. For duplicate names the last value wins and a warning is logged.
     */
    protected Map<String, String> createHttpHeaders(Object[] arguments) {
        if (this.requestHeaders.isEmpty()) {
            return null;
        }
        List<NameValuePair> result = new ArrayList<>(5);
        int l = this.requestHeaders.size();
        for (int i = 0; i < l; i++) {
            assembleNameValuePair(this.requestHeaders.get(i), arguments, false, result);
        }
        Map<String, String> headers = null;
        int size = result.size();
        if (size == 1) {
            NameValuePair pair = result.get(0);
            headers = new HashMap<>(size + 1);
            headers.put(pair.getName(), pair.getValue());
        } else if (size > 1) {
            headers = new HashMap<>(size + 1);
            for (int i = 0; i < size; i++) {
                NameValuePair pair = result.get(i);
                if (headers.containsKey(pair.getName())) {
                    LOGGER.warn("Duplicated header: " + pair.getName());
                }
                headers.put(pair.getName(), pair.getValue());
            }
        }
        return headers;
    }

    /**
     * Links an argument index to its parameter or header name, which may be empty for bean
     * spreading, and to an optional value convertor.
     */
    protected static class ParamValue extends IndexAndValue<String> {
        private final RequestParamConvertor<Object> convertor;

        public ParamValue(int index, String value, RequestParamConvertor<Object> convertor) {
            super(index, value);
            this.convertor = convertor;
        }

        public RequestParamConvertor<Object> getConvertor() {
            return convertor;
        }
    }

    /**
     * Adds one binary part per upload parameter in declaration order, then all request parameters,
     * expanded, as text parts.
     */
    protected HttpEntity createMultipartHttpEntity(Object[] arguments) {
        MultipartHttpEntityProcessor processor = new MultipartHttpEntityProcessor();
        int s = this.requestMultiparts.size();
        for (int i = 0; i < s; i++) {
            IndexAndValue<UploadFile> item = this.requestMultiparts.get(i);
            Object argument = arguments[item.getIndex()];
            processor.addBinaryBody(item.getValue(), argument);
        }
        int size = this.requestParameters.size();
        if (size > 0) {
            List<NameValuePair> result = new LinkedList<>();
            for (int i = 0; i < size; i++) {
                assembleNameValuePair(this.requestParameters.get(i), arguments, true, result);
            }
            processor.addTextBody(result);
        }
        return processor.build();
    }

    /**
     * Returns null when there are no parameters or every value produced no pair. Otherwise returns
     * the UTF-8 URL-encoded pairs, for example "a=1&b=2".
     */
    protected String createFormHttpEntity(Object[] arguments) {
        int size = this.requestParameters.size();
        if (size == 0) {
            return null;
        }
        List<NameValuePair> parameters = new LinkedList<>();
        for (int i = 0; i < size; i++) {
            assembleNameValuePair(this.requestParameters.get(i), arguments, true, parameters);
        }
        return parameters.isEmpty() ? null : URLEncodedUtils.format(parameters, "UTF-8");
    }

    /**
     * A parameter is skipped only when its argument is null and it has no convertor, so a
     * convertor still sees null values. Returns null when nothing was added or the serialized text
     * is empty.
     */
    protected String createJsonHttpEntity(Object[] arguments) {
        int size = this.requestParameters.size();
        if (size == 0) {
            return null;
        }
        UnwrappedBean unwrappedBean = new UnwrappedBean();
        for (int i = 0; i < size; i++) {
            ParamValue item = this.requestParameters.get(i);
            Object argument = arguments[item.getIndex()];
            RequestParamConvertor<Object> c = item.getConvertor();
            if (argument != null || c != null) {
                unwrappedBean.addObject(item.getValue(), argument, c);
            }
        }
        String result = "";
        if (!unwrappedBean.isEmpty()) {
            try {
                result = getObjectMapper().writeValueAsString(unwrappedBean);
            } catch (Exception ex) {
                throw new ServiceException("Error occur on created json body content", ex);
            }
        }
        return result.isEmpty() ? null : result;
    }

    /**
     * Returns a two-element array holding the content and its type. The content is an HttpEntity
     * for multipart and a String or null otherwise. The type is null for multipart because
     * doCreateLoadConfig sets that entity directly without using it.
     */
    private Object[] createHttpEntity(Object[] arguments) {
        Object content;
        ContentType contentType;
        if (getMultipartRequestFlag(arguments) == 2) {
            contentType = null;
            content = createMultipartHttpEntity(arguments);
        } else if (this.requestActualBody == RequestBody.FORM) {
            content = createFormHttpEntity(arguments);
            contentType = APPLICATION_FORM_URLENCODED_UTF8;
        } else {
            content = createJsonHttpEntity(arguments);
            contentType = ContentType.APPLICATION_JSON;
        }
        return new Object[]{content, contentType};
    }

    /**
     * A custom RequestConvertor replaces all default assembly, including the entity, headers and
     * URI. A packing convertor replaces only the entity. On methods that are not entity enclosing,
     * the generated form text becomes the URI's query string instead of a body.
     */
    private HttpLoadConfig doCreateLoadConfig(Object[] arguments, ServiceContext context) {
        Class<?> convertorClass = this.requestMapping.using();
        if (convertorClass != RequestConvertor.None.class) {
            return convertHttpLoadConfig(convertorClass, arguments);
        }
        String query = "";
        HttpMethod httpMethod = this.requestMapping.method();
        HttpLoadConfig loadConfig = new HttpLoadConfig();
        Class<?> entityConvertorClass = this.requestMapping.packing();
        if (entityConvertorClass != RequestEntityConvertor.None.class) {
            HttpEntity entity = convertHttpEntity(entityConvertorClass, arguments);
            loadConfig.setHttpEntity(entity);
        } else {
            Object[] entity = createHttpEntity(arguments);
            if (entity[0] != null) {
                if (!httpMethod.isEntityEnclosing()) {
                    query = (String) entity[0];
                } else if (entity[0] instanceof HttpEntity) {
                    loadConfig.setHttpEntity((HttpEntity) entity[0]);
                } else {
                    loadConfig.setHttpEntity(new StringEntity((String) entity[0], (ContentType) entity[1]));
                }
            }
        }
        Map<String, String> headers = createHttpHeaders(arguments);
        // Methods that are not entity enclosing get the form Content-Type header unless a header
        // parameter already set one, and the header map is created when none was built.
        if (!httpMethod.isEntityEnclosing()) {
            if (headers == null) {
                headers = new HashMap<>(1);
                headers.put("Content-Type", APPLICATION_FORM_URLENCODED_UTF8_STR);
            } else if (!headers.containsKey("Content-Type")) {
                headers.put("Content-Type", APPLICATION_FORM_URLENCODED_UTF8_STR);
            }
        }
        loadConfig.setHeaders(headers);
        loadConfig.setMethod(httpMethod);
        // Path placeholders are filled here, and any form query from above is appended to the
        // template.
        loadConfig.setUri(findHttpUri(arguments, query));
        return loadConfig;
    }

    /**
     * The host is resolved before the config is built, so a missing host fails before any
     * convertor runs. The returned URI, including one from a custom RequestConvertor, is then
     * joined onto that host.
     */
    @Override
    protected HttpLoadConfig createDataConfig(InvocationParam param) {
        Object[] arguments = param.getArguments();
        ServiceContext context = param.getServiceContext();
        final String host = findHttpInvokedHost(arguments, context);
        HttpLoadConfig loadConfig = doCreateLoadConfig(arguments, context);
        loadConfig.setUri(HttpClientUtils.joinUrl(host, loadConfig.getUri()));
        return loadConfig;
    }
}
