/*
 * Spring bean holding RabbitMQ connection settings, endpoints and other options. On construction
 * it reads rabbitmq_config.json from the classpath with a Jackson mapper into RabbitMqConfig, then
 * copies the user name, password, host name and endpoints from it. Every other field stays at its
 * default until its setter is called. RabbitClientBase.Initialize() reads host, user and password
 * from here, and RabbitMqClient.BeginConsume() iterates the endpoints.
 */
package com.rabbitmq.configuration;

import com.rabbitmq.client.RabbitMessageQueueEndpointType;
import com.rabbitmq.interfaces.IMessageSerializer;
import com.rabbitmq.utils.RabbitMqConfig;

import java.io.File;
import java.io.IOException;

import org.codehaus.jackson.map.ObjectMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

@Configuration
@Component
public class RabbitMessageQueueConfiguration  {
    private MessageNamespaceMapItem[] NamespaceMap;
    private EndpointConfig[] Endpoints;
    private BehaviourConfig[] BehaviourConfigurations;
    private String ClientName;
    private String HostName;
    /**
     * Primitive, so an unset port reads as 0, while the boxed fields below read as null.
     */
    private int Port;
    private String UserName;
    private String Password;
    private String QueueName;
    private Integer ConnectionAttempts;
    private Integer RedeliveryRetries;
    private Boolean UseRpc;
    private RabbitMessageQueueEndpointType EndpointType;

    @Autowired
    protected IMessageSerializer serializer;

    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Field initializers run before the constructor body, so the file is ready when fillEndpoints
     * runs. If the resource is missing, getResource returns null and getFile() throws
     * NullPointerException during construction. getFile() returns a URL path, which names a
     * readable file only when the resource sits on the file system and not inside a jar.
     */
    private File file = new File(this.getClass().getClassLoader().getResource("rabbitmq_config.json").getFile());


    /**
     * A read or parse failure is printed and swallowed, leaving host, credentials and endpoints
     * null, so the problem surfaces later when a client connects or consumes.
     */
    public RabbitMessageQueueConfiguration(Environment env) {
        try {
            this.fillEndpoints(env);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Each call re-reads the file and overwrites these four fields, replacing the whole Endpoints
     * array; all other fields are left untouched.
     */
    public  void fillEndpoints(Environment env) throws IOException{
        RabbitMqConfig config  = mapper.readValue(file, RabbitMqConfig.class);

        this.UserName = config.getUserName();
        this.Password = config.getPassword();
        this.HostName = config.getHostName();
        this.Endpoints = config.getEndpoints();
    }

    public MessageNamespaceMapItem[] getNamespaceMap() {
        return NamespaceMap;
    }

    public void setNamespaceMap(MessageNamespaceMapItem[] namespaceMap) {
        this.NamespaceMap = namespaceMap;
    }

    public EndpointConfig[] getEndpoints() {
        return Endpoints;
    }

    public void setEndpoints(EndpointConfig[] endpoints) {
        this.Endpoints = endpoints;
    }

    public BehaviourConfig[] getBehaviourConfigurations() {
        return BehaviourConfigurations;
    }

    public void setBehaviourConfigurations(BehaviourConfig[] behaviourConfigurations) {
        this.BehaviourConfigurations = behaviourConfigurations;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        this.ClientName = clientName;
    }

    public String getHostName() {
        return HostName;
    }

    public void setHostName(String hostName) {
        this.HostName = hostName;
    }

    public int getPort() {
        return Port;
    }

    public void setPort(int port) {
        this.Port = port;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        this.UserName = userName;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        this.Password = password;
    }

    public Integer getConnectionAttempts() {
        return ConnectionAttempts;
    }

    public void setConnectionAttempts(Integer connectionAttempts) {
        this.ConnectionAttempts = connectionAttempts;
    }

    public Integer getRedeliveryRetries() {
        return RedeliveryRetries;
    }

    public void setRedeliveryRetries(Integer redeliveryRetries) {
        this.RedeliveryRetries = redeliveryRetries;
    }

    public Boolean getUseRpc() {
        return UseRpc;
    }

    public void setUseRpc(Boolean useRpc) {
        this.UseRpc = useRpc;
    }

    public RabbitMessageQueueEndpointType getEndpointType() {
        return EndpointType;
    }

    public void setEndpointType(RabbitMessageQueueEndpointType endpointType) {
        this.EndpointType = endpointType;
    }

    public String getQueueName() {
        return QueueName;
    }

    public void setQueueName(String queueName) {
        this.QueueName = queueName;
    }
}
