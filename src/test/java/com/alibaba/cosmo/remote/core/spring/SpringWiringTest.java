/*
 * Spring integration tests for service beans. Each test registers SpringServiceContext beans whose
 * environment points at a RecordingServer answering {"greeting":"hi"}, then lets a processor or
 * the static factory create service beans and calls through them. The tests check bean naming,
 * which context a bean is wired to, which interfaces are left out, and that calls reach the server
 * with the mapped path and query.
 */
package com.alibaba.cosmo.remote.core.spring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.cosmo.remote.RecordingServer;
import com.alibaba.cosmo.remote.core.ServiceContext;
import com.alibaba.cosmo.remote.core.spring.scanned.ScannedApi;
import com.alibaba.cosmo.remote.core.support.GenericServiceContext;
import com.alibaba.cosmo.remote.http.HttpInvokerEnvironment;
import com.alibaba.cosmo.remote.http.JsonResultHttpInvokerFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.BeanClassLoaderAware;
import org.springframework.beans.factory.FactoryBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.support.GenericApplicationContext;

public class SpringWiringTest {

	private RecordingServer server;
	private GenericApplicationContext spring;

	@Before
	public void setUp() throws Exception {
		server = new RecordingServer().answer("{\"greeting\":\"hi\"}");
		spring = new GenericApplicationContext();
	}

	@After
	public void tearDown() {
		spring.close();
		server.close();
	}

	private SpringServiceContext serviceContext() {
		HttpInvokerEnvironment env = new HttpInvokerEnvironment();
		env.setHost(server.url());
		SpringServiceContext context = new SpringServiceContext();
		context.setEnvironment(env);
		context.addEnvironment("spring", env);
		context.registerInvokerFactory("spring", new JsonResultHttpInvokerFactory());
		return context;
	}

	private void registerServiceContext(String name) {
		SpringServiceContext context = serviceContext();
		// The supplier returns the prepared instance, so Spring manages the exact object built
		// here.
		spring.registerBean(name, SpringServiceContext.class, () -> context);
	}

	@Test
	public void scannedServiceBeanCallsTheServer() {
		registerServiceContext("serviceContext");
		ServiceAutoLoadProcessor processor = new ServiceAutoLoadProcessor();
		// Scans only the test package that holds ScannedApi and its nested Plain.
		processor.setServicePackages(Collections.singleton("com.alibaba.cosmo.remote.core.spring.scanned"));
		spring.registerBean(ServiceAutoLoadProcessor.class, () -> processor);
		spring.refresh();

		// Scanned beans are named as module, hyphen, simple interface name: "spring" and
		// "ScannedApi".
		ScannedApi api = (ScannedApi) spring.getBean("spring-ScannedApi");
		assertEquals("hi", api.hello("bob").get("greeting"));
		// The path comes from @RequestMapping, and the query from the @RequestParam name and the
		// argument.
		assertEquals("/hello", server.last().path);
		assertEquals("name=bob", server.last().query);
		// The context hands back the bean Spring registered rather than a second proxy.
		assertSame(api, spring.getBean(SpringServiceContext.class).getService(ScannedApi.class));
		// Plain has no @Service, so no bean is made for it.
		assertFalse(spring.containsBean("spring-Plain"));
	}

	@Test
	public void explicitMapNamesBeansAndWiresTheNamedContext() {
		registerServiceContext("first");
		registerServiceContext("second");
		// Maps each interface to a bean name; LinkedHashMap keeps registration order.
		Map<Class<?>, String> services = new LinkedHashMap<>();
		services.put(ScannedApi.class, "hello");
		services.put(ScannedApi.Plain.class, null);
		// Names the context bean "second", so the service beans must be wired to it and not to
		// "first".
		spring.registerBean(ServiceLoadProcessor.class, () -> new ServiceLoadProcessor("second", services));
		spring.refresh();

		assertEquals(Collections.singletonList("hello"),
				Arrays.asList(spring.getBeanNamesForType(ScannedApi.class)));
		// Plain gets no bean even when it is listed explicitly with a null name.
		assertEquals(0, spring.getBeanNamesForType(ScannedApi.Plain.class).length);
		// The & prefix fetches the FactoryBean itself instead of the proxy it produces.
		assertSame(spring.getBean("second"), spring.getBean("&hello", InterfaceInvokerProxyFactoryBean.class).getServiceContext());
		assertEquals("hi", spring.getBean(ScannedApi.class).hello("x").get("greeting"));
	}

	private static void assertRefused(Class<?> service, ServiceContext context) {
		try {
			SpringServiceContext.createServiceBean(service, context);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void createServiceBeanRefusesThenBuildsAWorkingProxy() throws Exception {
		SpringServiceContext context = serviceContext();
		// The refused cases are a GenericServiceContext that is not a SpringServiceContext, an
		// interface without @Service, and an empty SpringServiceContext.
		assertRefused(ScannedApi.class, new GenericServiceContext());
		assertRefused(ScannedApi.Plain.class, context);
		assertRefused(ScannedApi.class, new SpringServiceContext());

		// Outside a container the lifecycle calls are made by hand: the class loader first, then
		// afterPropertiesSet, and only then getObject.
		FactoryBean<ScannedApi> bean = SpringServiceContext.createServiceBean(ScannedApi.class, context);
		((BeanClassLoaderAware) bean).setBeanClassLoader(getClass().getClassLoader());
		((InitializingBean) bean).afterPropertiesSet();
		assertTrue(bean.isSingleton());
		assertEquals("hi", bean.getObject().hello("y").get("greeting"));
	}
}
